/*
 * Seeds the test database once per JVM from a classpath SQL script, removing comment lines and
 * running each semicolon-separated statement. The synchronized flag lets several test classes call
 * seed without loading the data twice.
 */
package ai;

import ai.dao.Conn;
import ai.dao.IConn;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Statement;

/**
 * loads test-data.sql once, before the classes that cache it (QAPairTrigger, WildcardUtils, BucketHandler) load
 */
public class TestData {

	private static boolean seeded = false;

	public static synchronized void seed() throws Exception {
		if (seeded)
			return;
		try (InputStream in = TestData.class.getResourceAsStream("/test-data.sql"); IConn conn = new Conn();
				Statement statement = conn.createStatement()) {
			// (?m) makes ^ and $ match at every line, so each whole line starting with -- is
			// removed before the script is split.
			String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
			for (String part : sql.split(";"))
				if (!part.isBlank())
					statement.execute(part);
		}
		// The flag is set only after every statement has run, so a failure leaves it false and the
		// next call starts over.
		seeded = true;
	}
}
