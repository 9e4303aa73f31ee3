/*
 * Records feeds per sport and lists the recorded sessions. Each record first goes through the
 * session table, which creates or extends the in-memory session for its sport. The record is then
 * stored in a GridFS bucket named after the sport and linked to that session's id. all and
 * printSessions read every document of the recordingsessions collection back and print it as a
 * table, which main does against a local server.
 */
package jalvozo.record;

import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.MongoClient;

import jalvozo.parsing.MongoData;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordingDb
{
	// database constants
	public static final String RECORDING_DB = "recording";

	/// globals
	protected SimpleDateFormat 	format = null;
	
	protected String LOCAL_HOST = "localhost";
	protected int LOCAL_PORT = 27017;
	
	protected DB db = null;

	protected String LOCAL_USER = "";
	protected String LOCAL_PASS = "";

	protected RecordingSessionCollectionTable recordingSessionCollectionTable = null;

	public RecordingDb()
	{
		this(null);
	}

	public RecordingDb(DB db)
	{
		// A null db falls back to MongoData's recording database; either way the session table is
		// built on the same DB object.
		if (db == null) {
			this.db = MongoData.dataDB(RECORDING_DB);
		} else {
			this.db = db;
		}
		recordingSessionCollectionTable = new RecordingSessionCollectionTable(this.db);
		format = new SimpleDateFormat("yyyyMMddHHmmss");
	}

	private String getTimestamp()
	{
		return format.format(new Date());
	}

	public void  record(Record r) {
		// The session's feed count and end time are updated before the XML is looked at, so a
		// record with null XML still counts as one feed.
		RecordingSession rs = recordingSessionCollectionTable.update(r.getSport());
		save(r, rs);
		return;
	}

	public void save (Record r, RecordingSession rs)
	{
		// Records without XML store no file, since Record.save would call getBytes on null.
		if (r.getXml() != null) {
			r.save(recordingSessionCollectionTable.getGridFS(r.getSport()), rs.oid());
		}
		return;
	}

	public ArrayList<RecordingSession> all() {
		ArrayList<RecordingSession> list = new ArrayList<RecordingSession>();
		DBCollection c = recordingSessionCollectionTable.getCollection();
		DBCursor dbc = c.find();
		while (dbc.hasNext()) {
			// Each raw document is wrapped directly, so its fields are read exactly as stored.
			list.add(new RecordingSession(dbc.next()));
		}
		return list;
	}

	public void printSessions() {
		ArrayList<RecordingSession> sessions = all();
		// The header is printed only when sessions exist, but the count line always is, e.g. "0
		// recorded sessions".
		if (sessions.size() > 0) {
			System.out.println("\n--------------recordings--------------------");
			String format = "%-8s %-12s %-8s %-8s";
			System.out.println(String.format(format, "sport", "start", "feeds", "duration(sec)"));
		}

		for (RecordingSession rs: sessions) System.out.println(rs.toString());
		System.out.println(Integer.toString(sessions.size())+" recorded sessions");
	}

	public static void main(String[] args) throws UnknownHostException
	{
		MongoClient mongoClient = new MongoClient("localhost", 27017);
		DB db = mongoClient.getDB(RecordingDb.RECORDING_DB);

		RecordingDb rdb = new RecordingDb(db);

		rdb.printSessions();
	}
}
