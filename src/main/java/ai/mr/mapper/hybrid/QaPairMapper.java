/*
 * Maps a query, read from the mapper parameters, to an answer text and a priority by first asking
 * a QAPairTrigger and, when its ratio falls below 0.85 and
 * AiGlobalQA.IS_QA_ASSOCIATE_BUCKET_SENSIBLE is set, a QATreeTrigger. Each ratio scales the
 * priority field, which persists on the instance, so repeated calls compound the change. The
 * answer is wrapped as JSON when the first context entry is judged a chat message.
 */
package ai.mr.mapper.hybrid;

import ai.learn.questionAnswer.QuestionAnswerUtil;
import ai.learning.trigger.QAPairTrigger;
import ai.learning.trigger.QATreeTrigger;
import ai.mr.IMapper;
import ai.mr.mapper.BaseMapper;
import ai.qa.AiGlobalQA;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @category  qaPair
 */
public class QaPairMapper extends BaseMapper implements IMapper {

	private static boolean _DEBUG_1 = false;
	private static boolean _DEBUG_2 = false;
	private static boolean _DEBUG_3 = false;
	private static boolean _DEBUG_4 = false;
	private static boolean _DEBUG_5 = false;
	
	static {
		// Debug levels 1 to 4 are switched on here; level 5 stays off.
		_DEBUG_4 = true;
		_DEBUG_3 = true;
		_DEBUG_2 = true;
		_DEBUG_1 = true;
	}
	
	protected int priority;

	public List<?> myMapping() {
		String category = (String) getParameters().get("category");
		List<String> keywords = (List<String>) getParameters().get("keywords");
		Set<String> wildcards = (Set<String>) getParameters().get("wildcards");
		String session = (String) getParameters().get("sessionId");
		List<String> questionContext =  (List<String>) getParameters().get("gpt");
		
		List<Object> result = new ArrayList<>();
		String textResult = null;
		/* 1: QA pair trigger */
		QAPairTrigger qaTrigger = new QAPairTrigger();
		Pair<String, Double> answerPair = qaTrigger.getAnswer(keywords, wildcards, category, session);
		
		if(answerPair != null) {
			textResult = answerPair.getKey();
			double ratio  = answerPair.getValue(); 
			if(_DEBUG_4)	System.out.println("[DEBUG-4] 2.1--- Text@QAPairTrigger : " + textResult + " with ratio : " + ratio);
			// Above 0.85 the priority doubles; below it, it halves with integer division (5
			// becomes 2); exactly 0.85 leaves it unchanged.
			if(ratio > 0.85) {
				setPriority(2 * getPriority());
			}
			else if (ratio < 0.85) {
				// myPriority keeps the value before halving, so a strong tree answer doubles the
				// original value, e.g. 6 goes to 3 and then to 12.
				int myPriority = getPriority(); 
				setPriority(myPriority / 2);
				if(AiGlobalQA.IS_QA_ASSOCIATE_BUCKET_SENSIBLE)
				{
					/* 2: QA tree trigger */
					QATreeTrigger qaTree = new QATreeTrigger();
					answerPair = qaTree.getAnswer(keywords, wildcards, category, session);
					ratio = answerPair.getValue();
					if(_DEBUG_4)	System.out.println("[DEBUG-4] 2.2--- Text@QATreeTrigger : " + textResult + " with ratio : " + ratio);
					// Only a tree answer above 0.85 replaces the text; otherwise the pair
					// trigger's text and halved priority stand.
					if(ratio > 0.85) {
						textResult = answerPair.getKey();
						setPriority(2 * myPriority);
					}
				}
			}
		}
		String questionWithContext = questionContext.size() > 0 ? questionContext.get(0) : null;
		if(questionContext.size() > 0 && QuestionAnswerUtil.isChat(questionWithContext)) {
			textResult = QuestionAnswerUtil.messageToJson(textResult);
		}
		// Slot 0 holds the answer text, which is null if the pair trigger returned nothing, and
		// slot 1 holds the current priority.
		result.add(0, textResult);
		result.add(1, getPriority());
		if(_DEBUG_2)	System.out.println("[DEBUG-2]QaPairMapper category: " + category);
		if(_DEBUG_2)	System.out.println("[DEBUG-2]QaPairMapper Answer: " + textResult);
		if(_DEBUG_2)	System.out.println("[DEBUG-2]QaPairMapper Priority: " + getPriority());

		return result;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public int getPriority() {
		return this.priority;
	}

}
