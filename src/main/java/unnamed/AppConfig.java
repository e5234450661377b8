/*
 * Holds fixed application settings as string entries in one shared Hashtable, keyed "1" through
 * "9" plus "APP_ID", all filled once in the constructor.
 */
package unnamed;

import java.util.Hashtable;

public final class AppConfig extends Hashtable {

	// Self reference
	private static AppConfig instance;

	/**
	 * Retrieves class Instance
	 */
	public static AppConfig getInstance() {
		if (null == instance) {
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	public AppConfig() {
		super();
		// Assigning instance here means a direct constructor call also replaces the object that
		// getInstance() returns.
		instance = this;
		put("1","<SECRET_1>");
		put("2","<SECRET_2>");
		put("3","<SECRET_3>");
		put("4","<SECRET_4>");
		put("5","<SECRET_5>");
		put("6","<SECRET_6>"); 
        put("7","<SECRET_7>");
		put("8","<SECRET_8>");
		put("9","<SECRET_9>");
		put("APP_ID","<APP_ID>");
		
    }
}
