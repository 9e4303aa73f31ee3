/*
 * Tests recording against an in-memory MongoDB server that is started once per class, with a fresh
 * database for each test so no state carries over between tests. Results are checked in two
 * places: the sessions collection and the GridFS bucket named after the sport, where each payload
 * file holds its session's id. Session listing is checked by capturing standard output.
 */
package jalvozo.record;

import static org.junit.Assert.*;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RecordingTest
{
	private static MongoServer server;
	private static MongoClient client;
	private static int dbCount = 0;

	private DB db;
	private RecordingDb rdb;

	@BeforeClass
	public static void startServer()
	{
		server = new MongoServer(new MemoryBackend());
		// The client is built from the address bind returns, so it reaches this server wherever
		// the server bound.
		client = new MongoClient(new ServerAddress(server.bind()));
	}

	@AfterClass
	public static void stopServer()
	{
		client.close();
		server.shutdownNow();
	}

	@Before
	public void newDb()
	{
		// The static counter gives each test its own database (test0, test1 and so on) because the
		// server outlives single tests.
		db = client.getDB("test" + dbCount++);
		rdb = new RecordingDb(db);
	}

	private DBCollection sessions()
	{
		return db.getCollection(RecordingSessionCollectionTable.RECORDING_SESSION_COLLECTION);
	}

	private String printed()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush is on so each println reaches the buffer before it is read.
		System.setOut(new PrintStream(bytes, true));
		try {
			rdb.printSessions();
		} finally {
			// Restoring System.out in finally keeps a failing printSessions from leaving output
			// redirected.
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	public void recordStoresSessionAndPayloadAsUtf8() throws Exception
	{
		// The accented character takes two bytes in UTF-8, so the byte match shows the payload was
		// stored as UTF-8.
		String xml = "<team>Montr\u00e9al</team>";
		rdb.record(new Record("nba", "g1.xml", xml));

		DBObject session = sessions().findOne(new BasicDBObject("sport", "nba"));
		assertEquals(1, session.get("feeds"));
		GridFSDBFile file = new GridFS(db, "nba").findOne("g1.xml");
		assertEquals(session.get("_id"), file.get("recordingsession_id"));
		try (InputStream in = file.getInputStream()) {
			assertArrayEquals(xml.getBytes(StandardCharsets.UTF_8), in.readAllBytes());
		}
	}

	@Test
	public void laterRecordsExtendTheSessionAndNullXmlStoresNoFile()
	{
		rdb.record(new Record("nba", "g1.xml", "<game/>"));
		Object id = sessions().findOne().get("_id");
		// A null payload still counts as a feed but adds no GridFS file.
		rdb.record(new Record("nba", "g2.xml", null));

		assertEquals(1, sessions().count());
		DBObject session = sessions().findOne();
		assertEquals(id, session.get("_id"));
		assertEquals(2, session.get("feeds"));
		assertEquals(1, new GridFS(db, "nba").getFileList().count());

		// A second RecordingDb on the same database opens a new session instead of extending the
		// first.
		new RecordingDb(db).record(new Record("nba", "g3.xml", "<game/>"));
		assertEquals(2, sessions().count());
	}

	@Test
	public void printSessionsListsEachSession()
	{
		assertEquals("0 recorded sessions" + System.lineSeparator(), printed());

		rdb.record(new Record("nba", "g1.xml", "<game/>"));
		rdb.record(new Record("nba", "g2.xml", "<game/>"));
		String out = printed();
		assertTrue(out.contains("sport    start        feeds    duration(sec)"));
		// The expected row is the sport, a ten-digit start, a feed count of 2 and a duration.
		assertTrue(out.matches("(?s).*\nnba +\\d{10} +2 +\\d+ *\n1 recorded sessions\\s*"));
	}

	@Test
	public void sessionUpdateCountsOneFeed()
	{
		RecordingSession rs = new RecordingSession("testsport");
		sessions().insert(rs.getDbo());
		rs.updateEnd();
		sessions().update(rs.target(), rs.getDbo());

		DBObject stored = sessions().findOne(rs.oid());
		assertEquals(1, stored.get("feeds"));
		assertTrue((Long) stored.get("end") >= (Long) stored.get("start"));
	}

	@Test
	public void getFileOpensUrlAndRejectsMalformedOne() throws Exception
	{
		Path path = Files.createTempFile("feed", ".xml");
		Files.writeString(path, "<game/>");
		try (InputStream in = Record.getFile(path.toUri().toString())) {
			assertEquals("<game/>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			Files.delete(path);
		}
		// A string with no URL scheme must fail as malformed rather than being opened.
		assertThrows(MalformedURLException.class, () -> Record.getFile("no url"));
	}
}
