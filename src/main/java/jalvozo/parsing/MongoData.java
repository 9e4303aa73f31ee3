package jalvozo.parsing;

import com.mongodb.DB;
import com.mongodb.MongoClient;

public class MongoData
{
	/**
	 * One client on the local MongoDB server, shared by every caller.
	 */
	protected static MongoClient mongoClient = null;

	/**
	 * Synchronized so concurrent first calls create only one client.
	 */
	public static synchronized DB dataDB(String name)
	{
		if (mongoClient == null) {
			mongoClient = new MongoClient("localhost", 27017);
		}
		return mongoClient.getDB(name);
	}
}
