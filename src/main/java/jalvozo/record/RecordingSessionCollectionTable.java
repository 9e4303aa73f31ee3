/*
 * Keeps one live session per sport for the lifetime of this object and mirrors it into the
 * recordingsessions collection. update inserts a session the first time a sport is seen. On every
 * call, including that first one, it bumps the feed count and end time and rewrites the document
 * by _id.
 */
package jalvozo.record;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.gridfs.GridFS;

import java.util.HashMap;

public class RecordingSessionCollectionTable
{
	public static final String RECORDING_SESSION_COLLECTION = "recordingsessions";
	
	/// globals
	protected DB db = null;
	/**
	 * Keyed by sport and held only in memory, so a new table starts fresh sessions even for sports
	 * already stored.
	 */
	protected HashMap<String, RecordingSession> map = null;
	
	public RecordingSessionCollectionTable(DB db)
	{
		this.db = db;
		map = new HashMap<String, RecordingSession>();
	}

	private BasicDBObject createRecordingSession() {
		return new BasicDBObject();
	}

	public GridFS getGridFS(String sport)
	{
		return new GridFS(db, sport);
	}

	public DBCollection getCollection()
	{
		return db.getCollection(RECORDING_SESSION_COLLECTION);
	}
	
	public RecordingSession update(String sport)
	{
		if (!map.containsKey(sport)) {
			// memory not shared with db until we execute this insert
			RecordingSession newSession = new RecordingSession(sport);
			getCollection().insert(newSession.getDbo());
			map.put(sport, newSession);
		}

		// On a sport's first call the new session gets its first feed here, taking the stored
		// count from 0 to 1.
		RecordingSession rs = map.get(sport);
		rs.updateEnd();
		getCollection().update(rs.target(), rs.getDbo());

		return rs;
	}
}
