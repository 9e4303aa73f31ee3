import jalvozo.record.Record;
import jalvozo.record.RecordingDb;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Records each feed URL given after the sport into the recording database, then lists the sessions.
 */
public class RecordFeeds
{
	public static void main(String[] args) throws Exception
	{
		RecordingDb rdb = new RecordingDb();
		// Index 0 holds the sport, so feed URLs start at 1.
		for (int i = 1; i < args.length; i++) {
			String path = new URL(args[i]).getPath();
			try (InputStream in = Record.getFile(args[i])) {
				String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				// The feed name is the last path segment: /feeds/g1.xml gives g1.xml.
				rdb.record(new Record(args[0], path.substring(path.lastIndexOf('/') + 1), xml));
			}
		}
		rdb.printSessions();
	}
}
