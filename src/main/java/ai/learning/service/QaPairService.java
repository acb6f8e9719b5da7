/*
 * Answers a user question from stored question/answer pairs whose stored question is a template
 * with $S<n>$ (any text) or $N<n>$ (digits) slots. The trigger picks a pair by keywords, wildcards
 * and category. The pair's question is then normalized, turned into a regex and matched against
 * the user question, normalized the same way, so captured values can be written into the answer.
 * Pairs without slots, or whose template does not match, give null.
 */
package ai.learning.service;

import ai.learn.questionAnswer.QaKeywordFinder;
import ai.learning.pojo.QaPairResult;
import ai.learning.pojo.QaUidFilter;
import ai.learning.trigger.QAPairTrigger;

import java.util.Collection;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 语料服务
 */
public class QaPairService {

    /**
     * Modal particles that are stripped, together with PUNCTUATION_CHARACTER, before template and
     * question are compared.
     */
    private static final String[] FUNCTION_CHARACTER = {"了","啊","呢","吗","吧","嘛","呗"};

    private static final String[] PUNCTUATION_CHARACTER = {"。","？","：","；","“","！","，","（","）",",",".","!","?",";",":","'","\""};

    private QAPairTrigger qaTrigger = new QAPairTrigger();

    /**
     * 从语料库获取句子匹配
     * @param question
     * @param keywords
     * @param wildcards
     * @param category
     * @return
     */
    public String getSQLAnswer(String question,Collection<String> keywords,Collection<String> wildcards,String category) {
        // Keywords of the raw question limit which pairs the trigger may return;
        // containPlaceholder is set to true on the same filter.
        Set<String> questionLimitSet = QaKeywordFinder.getKeywordList(question);
        QaUidFilter qaUidFilter = new QaUidFilter();
        qaUidFilter.setQuestionLimitSet(questionLimitSet);
        qaUidFilter.setContainPlaceholder(true);

        QaPairResult answerPair = qaTrigger.getSqlAnswer(keywords,wildcards,category,null,qaUidFilter);
        String result = getAnswerResult(answerPair);

        if(result == null){
            return result;
        }
        String qaQuestion = answerPair.getQaPair().getQuestion();
        String instruction = removeFunctionCharacter(qaQuestion);
        if(instruction.contains("$S") || instruction.contains("$N")) {
            // Each slot becomes a capture group, and the pattern is anchored only at the end
            // because find() lets text come before it. Template "查$S0$的天气" gives "查(.+)的天气$". The
            // question "查北京的天气吗？" normalizes to "查北京的天气" and captures "北京".
            String regex = instruction.replaceAll("\\$(S\\d+)\\$","(.+)");
            regex = regex.replaceAll("\\$(N\\d+)\\$","(\\\\d+)");
            Pattern pattern = Pattern.compile(regex+"$");
            Matcher matcher = pattern.matcher(removeFunctionCharacter(question));
            if(matcher.find()){
                // Groups are used in order: group i+1 fills $Si$ and $Ni$ in the answer, whatever
                // number the template slot carried. In the example above, answer "$S0$晴" becomes
                // "北京晴".
                for (int i = 0; i < matcher.groupCount(); i++) {
                    String group = matcher.group(i+1);
                    //针对动态字符串进行替换
                    result = result.replace("$S"+i+"$",group).replace("$N"+i+"$",group);
                }
                return result;
            }
        }else{
            return null;
        }
        return null;
    }

    /**
     * 获取答案结果
     * @param answerPair
     * @return
     */
    private String getAnswerResult(QaPairResult answerPair) {
        if(answerPair == null) {
            return null;
        }
        if(answerPair.getQaPair() == null) {
            return null;
        }


        return answerPair.getQaPair().getAnswer();
    }


    private String removeFunctionCharacter(String string) {
        for (String charToRemove : FUNCTION_CHARACTER) {
            string = string.replace(charToRemove, "");
        }
        for (String charToRemove : PUNCTUATION_CHARACTER) {
            string = string.replace(charToRemove, "");
        }
        // Uppercasing runs last, so lowercase slots such as $s0$ also become $S0$ and Latin
        // letters compare without regard to case.
        return string.toUpperCase();
    }

}
