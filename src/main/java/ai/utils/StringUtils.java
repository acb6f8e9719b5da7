package ai.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	private static final Pattern PUNCTUATION = Pattern.compile("\\p{P}");
	private static final Pattern LANG_RUN = Pattern.compile("\\p{IsHan}+|\\P{IsHan}+");

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean hasPunctuation(String str) {
		return PUNCTUATION.matcher(str).find();
	}

	/**
	 * @return the text's phrases, split at punctuation and white space
	 */
	public static List<String> toShortPhrase(String text) {
		List<String> result = new ArrayList<>(Arrays.asList(text.split("[\\p{P}\\s]+")));
		result.removeIf(String::isEmpty);
		return result;
	}

	/**
	 * @return the text's runs of Chinese and of other characters
	 */
	public static List<String> splitByLang(String text) {
		List<String> result = new ArrayList<>();
		Matcher matcher = LANG_RUN.matcher(text);
		while (matcher.find())
			result.add(matcher.group());
		return result;
	}
}
