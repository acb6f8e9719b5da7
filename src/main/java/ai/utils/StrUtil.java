package ai.utils;

import java.util.List;
import java.util.stream.Collectors;

public class StrUtil {

	/**
	 * @return the ids joined for an SQL "in (...)": 1,2,3
	 */
	public static String joinSQLInStr(List<Integer> ids) {
		return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
	}
}
