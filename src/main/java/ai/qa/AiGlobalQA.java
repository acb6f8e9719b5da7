package ai.qa;

import ai.aspect.IAspect;

public class AiGlobalQA {

	/** the edge types whose parents sort words into buckets */
	public static IAspect[] BUCKET_ASPECTS = { () -> "category" };

	/** the replies when no answer is found */
	public static String[] Wechat_AI_Prompt = { "这个问题我还不会，换个说法试试吧", "我没听懂，能再说一遍吗？" };

	/** a question that matches nothing is asked again with the session's last answer */
	public static boolean IS_CYCLE_CONTEXT_SENSIBLE = true;

	/** words of one bucket count as shared, and the QA trees are asked when the pairs are not sure */
	public static boolean IS_QA_ASSOCIATE_BUCKET_SENSIBLE = true;
}
