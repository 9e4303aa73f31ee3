/*
 * Holds one named XML text for a sport and writes it into a GridFS bucket as a file linked to its
 * recording session. The session object passed to save is read only for its "_id" field, which is
 * copied onto the file under recordingsession_id. getFile separately opens a stream on a URL.
 */
package jalvozo.record;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSInputFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Record
{
	private final static int BUFFER_SIZE = 1024;

	private String sport = null;
	private String name = null;
	private String xml = null;

	protected String RECORDING_SESSION_OID = "recordingsession_id";
	protected BasicDBObject dboRecordingSessionOid = null;

	public Record (String sport, String name, String xml) {
		this.sport = sport;
		this.name = name;
		this.xml = xml;
	}

	public String getSport() { return sport; }
	public String getName() { return name; }
	public String getXml() { return xml; }

	public void save (GridFS bucket, DBObject oidRecordingSession) {
		// The text is stored as UTF-8, whatever the JVM running this.
		InputStream inputStream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));

		GridFSInputFile gridFsFile = bucket.createFile(inputStream, name);
		// The session's _id must already be set, which happens once the session table has inserted
		// it.
		gridFsFile.put(RECORDING_SESSION_OID, oidRecordingSession.get(RecordingSession.OID));
		gridFsFile.save();
	}

	public static InputStream getFile(String urlStr) throws IOException {
		URL url = new URL(urlStr);

		return url.openStream();
	}

	// NOTE: should be overidden in subclasses
	public String toString()
	{
		return "jalvozo.record.Record.toString() should be overidden in subclasses";
	}
}
