package ai.learn.struct;

public class EncodingTreeUtil {

	/**
	 * @param encoding a root uid followed by its parts, e.g. 15(3)(7), whose root is 15
	 */
	public static StructEncodingTree parseStructTree(String encoding) {
		int end = encoding.indexOf('(');
		return new StructEncodingTree(end < 0 ? encoding : encoding.substring(0, end));
	}
}
