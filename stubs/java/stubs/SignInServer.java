package stubs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in service that AuthenticationService calls
 * (www.mobile-services.example/WebServices/Mobile.asmx/Register and /Authorize). A plain stand-in:
 * accounts live in memory, made by Register and seeded from stubs/data/accounts.txt. Success
 * answers with the headers Id and Hash; a refusal answers 200 with the header Error.
 */
public final class SignInServer implements StubServer.Handler {

	/** One account. */
	public static final class Account {
		public final String id;
		public final String email;
		final String password;
		public final String hash = UUID.randomUUID().toString();

		Account(String id, String email, String password) {
			this.id = id;
			this.email = email;
			this.password = password;
		}
	}

	private final Map<String, Account> byEmail = new ConcurrentHashMap<String, Account>();

	SignInServer() {
		try {
			for (String line : Files.readAllLines(Paths.get("stubs", "data", "accounts.txt"), StandardCharsets.UTF_8)) {
				if (!line.startsWith("#") && line.trim().length() > 0) {
					String[] fields = line.trim().split("\\s+");
					add(fields[0], fields[1]);
				}
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized Account add(String email, String password) {
		Account account = new Account(Integer.toString(1000 + byEmail.size()), email, password);
		byEmail.put(email.toLowerCase(), account);
		return account;
	}

	/** The account with this id and hash, or null: how the other stand-ins check a user. */
	public Account user(String id, String hash) {
		for (Account account : byEmail.values()) {
			if (account.id.equals(id) && (hash == null || account.hash.equals(hash))) {
				return account;
			}
		}
		return null;
	}

	@Override
	public void handle(StubServer.Exchange exchange) {
		Account account;
		if (exchange.path.endsWith("/Register")) {
			String email = exchange.param("email");
			if (email.length() == 0 || exchange.param("password").length() == 0) {
				exchange.header("Error", "Email and password are required.");
				return;
			} else if (byEmail.containsKey(email.toLowerCase())) {
				exchange.header("Error", "An account with this email already exists.");
				return;
			} else if (!exchange.param("password").equals(exchange.param("passwordConfirm"))) {
				exchange.header("Error", "The passwords do not match.");
				return;
			}
			account = add(email, exchange.param("password"));
		} else {
			account = byEmail.get(exchange.param("username").toLowerCase());
			if (account == null) {
				exchange.header("Error", "No account has this email.");
				return;
			} else if (!account.password.equals(exchange.param("password"))) {
				exchange.header("Error", "The password is wrong.");
				return;
			}
		}
		exchange.header("Id", account.id);
		exchange.header("Hash", account.hash);
	}
}
