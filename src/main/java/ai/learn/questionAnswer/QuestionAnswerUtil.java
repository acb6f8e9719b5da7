package ai.learn.questionAnswer;

import ai.openai.pojo.ChatMessage;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class QuestionAnswerUtil {

	private static Gson gson = new Gson();

	/**
	 * @return whether the text is a JSON list of chat messages (each with a role and a content)
	 */
	public static boolean isChat(String text) {
		try {
			JsonElement json = JsonParser.parseString(text);
			if (!json.isJsonArray() || json.getAsJsonArray().size() == 0)
				return false;
			for (JsonElement message : json.getAsJsonArray())
				if (!message.isJsonObject() || !message.getAsJsonObject().has("role") || !message.getAsJsonObject().has("content"))
					return false;
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * @return the reply as one JSON assistant message
	 */
	public static String messageToJson(String text) {
		return gson.toJson(new ChatMessage("assistant", text));
	}
}
