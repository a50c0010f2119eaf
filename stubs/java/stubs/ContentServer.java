package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the content files on the content server
 * (https://s3.amazonaws.com/example-content-bucket/oncology/Oncology.db and Oncology.zip), which
 * OncologySplashScreen names. Oncology.db is an SQLite file built from stubs/data/content.sql;
 * Oncology.zip holds the html pages of stubs/data/content/ under "content/".
 */
public final class ContentServer implements StubServer.Handler {

	private byte[] database;
	private byte[] pages;

	@Override
	public void handle(StubServer.Exchange exchange) throws Exception {
		// Any path under the routed folder that ends in /Oncology.db gets the file, and always the
		// whole file with 200; S3 matches the key exactly and answers a Range request with 206 and
		// just those bytes.
		if (exchange.path.endsWith("/Oncology.db")) {
			exchange.reply(200, "application/octet-stream", database());
		} else if (exchange.path.endsWith("/Oncology.zip")) {
			exchange.reply(200, "application/zip", pages());
		} else {
			exchange.reply(404, "text/plain", new byte[0]);
		}
	}

	/** Oncology.db, built once from stubs/data/content.sql. */
	public synchronized byte[] database() throws Exception {
		if (database == null) {
			File file = File.createTempFile("Oncology", ".db");
			file.delete();
			try (Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, new Properties());
					Statement sql = db.createStatement()) {
				String script = new String(Files.readAllBytes(Paths.get("stubs", "data", "content.sql")),
						StandardCharsets.UTF_8);
				for (String statement : script.replaceAll("(?m)^--.*$", "").split(";")) {
					if (statement.trim().length() > 0) {
						sql.executeUpdate(statement);
					}
				}
			}
			database = Files.readAllBytes(file.toPath());
			file.delete();
		}
		return database;
	}

	/** Oncology.zip, built once from the pages in stubs/data/content/. */
	public synchronized byte[] pages() throws Exception {
		if (pages == null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("content/"));
				File[] files = Paths.get("stubs", "data", "content").toFile().listFiles();
				java.util.Arrays.sort(files);
				for (File page : files) {
					zip.putNextEntry(new ZipEntry("content/" + page.getName()));
					zip.write(Files.readAllBytes(page.toPath()));
				}
			}
			pages = bytes.toByteArray();
		}
		return pages;
	}
}
