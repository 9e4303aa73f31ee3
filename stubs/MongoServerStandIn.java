// Stand-in for a MongoDB server: mongo-java-server with its memory backend on localhost:27017.
// It keeps serving, in memory only, until it is stopped.

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoServerStandIn
{
	public static void main(String[] args) throws InterruptedException
	{
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("localhost", 27017);
		System.out.println("MongoDB stand-in serving on localhost:27017");
		Thread.currentThread().join();
	}
}
