/*
 * Wraps one recordingsessions document holding a sport, start and end in whole Unix seconds, and a
 * feed count. A new session starts with start equal to end and zero feeds. Each updateEnd adds to
 * the count and moves end to now, so toString can print end minus start as the duration. oid and
 * target build a query on _id alone, which matches only after the document has been inserted; main
 * shows that insert-then-update order.
 */
package jalvozo.record;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import java.net.UnknownHostException;
import java.util.Date;

public class RecordingSession
{
	protected static final String OID = "_id";
	protected static final String SPORT = "sport";
	protected static final String START = "start";
	protected static final String END = "end";
	protected static final String FEEDS = "feeds";

	protected DBObject dbo = null;
	
	public RecordingSession(DBObject dbo)
	{
		this.dbo = dbo;
	}

	public RecordingSession(String sport)
	{
		long unixTimestamp = now();
			
		// initially start and end are initialized
		dbo = new BasicDBObject().append(SPORT, sport).
						append(START, unixTimestamp).
						append(END, unixTimestamp).
						append(FEEDS, 0);
	}
	
	public DBObject target()
	{
		return oid();
	}
	
	public DBObject oid()
	{
		return new BasicDBObject(OID, dbo.get(OID));
	}
	
	public DBObject getDbo()
	{
		return dbo;
	}

	public void updateEnd(int feeds)
	{
		// Read back as an Integer, the type the constructor stores; e.g. 0 plus the default 1
		// gives 1.
		int storedFeeds = (Integer) dbo.get(FEEDS);
		dbo.put(FEEDS, storedFeeds + feeds);
		dbo.put(END, now());
	}
	
	// last parsed feed is now
	public void updateEnd() {
		updateEnd(1);
	}

	protected long now() {
		// Integer division truncates to whole seconds, e.g. 1999 ms gives 1.
		return new Date().getTime()/1000L;
	}

	public String toString() {
		Long start = (Long) dbo.get(START);
		Long end = (Long) dbo.get(END);
		// e.g. start 100 and end 102 give a duration of 2 seconds.
		Long length = end - start;

		String format = "%-8s %-12d %-8d %-8d";
		return String.format(format, dbo.get(SPORT), start, 
					dbo.get(FEEDS), length);
	}
	
	public static void main(String[] args) throws UnknownHostException, InterruptedException
	{
		MongoClient mongoClient = new MongoClient("localhost", 27017);
		DB db = mongoClient.getDB("datadentest");
		DBCollection c = db.getCollection("recordingsessions");
		
		RecordingSession rs = new RecordingSession("testsport");
		System.out.println(rs.getDbo().toString());
		c.insert(rs.getDbo());
		Thread.sleep(2000);
		rs.updateEnd();
		// Replaces the whole stored document with the in-memory one, matched by the _id the
		// earlier insert set.
		c.update(rs.target(), rs.getDbo());
		System.out.println(rs.getDbo().toString());
		
		
	}

}
