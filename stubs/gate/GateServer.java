package gate;

import account.Account;
import app.packet.Packet;
import app.packet.SessionHeader;
import app.screen.ScreenFactory;
import app.session.Pipe;
import app.transport.Transport;
import chess.MobileChess;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import persist.AccountRecord;
import persist.AccountWrapperRecord;
import persist.BooleanRecord;
import persist.EmptyRecord;
import persist.FlagsRecord;
import persist.IntByteRecord;
import persist.PairRecord;
import persist.VectorRecord;
import persistence.Persistable;
import store.RecordStore;

/**
 * STAND-IN for the game server, which can't be had. It is the gate the clients' Pipe connects to,
 * on 127.0.0.1 only, and it answers the packets addressed to the server account
 * (MobileChess.getServer()): logins, the user list, invitations, their answers and leaving
 * notices. Every other packet is relayed to its receiver. Packets are read and written with the
 * project's own classes.
 */
public class GateServer implements Runnable {
	private final ServerSocket socket;

	private final RecordStore store = RecordStore.create(null);

	private final Transport serverTransport = new Transport();

	private final int serverUin;

	/** The open listener connections of each uin. */
	private final Map<Integer, List<DataOutputStream>> listeners = new HashMap<>();

	/** Packets for a uin that had no listener yet. */
	private final Map<Integer, List<byte[]>> held = new HashMap<>();

	/** A login reply goes to the next listener of its uin, the one the logging-in client opens. */
	private final Map<Integer, byte[]> loginReplies = new HashMap<>();

	/** The password each name first logged in with. */
	private final Map<String, String> passwords = new HashMap<>();

	/** Logged-in accounts by uin, as each sent itself at login. */
	private final Map<Integer, Account> online = new LinkedHashMap<>();

	/** Games by id: the inviter's uin, then the partner's. */
	private final Map<Integer, int[]> games = new HashMap<>();

	public GateServer(int port) throws IOException {
		ScreenFactory.getInstance();
		serverTransport.fromProperties(MobileChess.getServer().getEntry(54L));
		serverUin = serverTransport.getUin();
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		GateServer server = new GateServer(args.length > 0 ? Integer.parseInt(args[0]) : Transport.GATE_PORT);
		System.out.println("Stand-in game server on 127.0.0.1:" + server.getPort());
		server.run();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() throws IOException {
		socket.close();
	}

	/** Takes connections one at a time, so packets are handled in the order they came. */
	public void run() {
		while (!socket.isClosed()) {
			try {
				accept(socket.accept());
			} catch (Exception e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private void accept(Socket connection) throws IOException {
		DataInputStream in = new DataInputStream(connection.getInputStream());
		byte kind = in.readByte();
		int uin = in.readInt();
		if (kind == Pipe.LISTEN) {
			listen(uin, connection);
			return;
		}
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		connection.close();

		DataInputStream data = new DataInputStream(new ByteArrayInputStream(bytes));
		Packet packet = new Packet();
		packet.readFrom(data);
		Persistable record = packet.getHeader().getPayload();
		record.load(data);
		if (uin == serverUin) {
			answer(packet.getHeader().getSenderId(), record);
		} else {
			send(uin, record, packet.getTransport());
		}
	}

	private void answer(int sender, Persistable record) throws IOException {
		if (record instanceof AccountWrapperRecord) {
			Account account = new Account();
			account.readFrom(fieldsOf(record));
			String password = passwords.get(account.getName());
			boolean accepted = password == null || password.equals(account.getString("password"));
			if (accepted) {
				passwords.put(account.getName(), account.getString("password"));
				online.put(sender, account);
			}
			loginReplies.put(sender, packet(sender, record(new BooleanRecord(), bool(accepted)), serverTransport));
		} else if (record instanceof EmptyRecord) {
			VectorRecord list = new VectorRecord();
			for (Account account : online.values()) {
				if (account.getId() != sender) {
					list.getItems().addElement(account);
				}
			}
			send(sender, list, serverTransport);
		} else if (record instanceof AccountRecord) {
			AccountRecord invite = (AccountRecord) record;
			if (!games.containsKey(invite.getId())) {
				int partner = invite.getAccount().getId();
				games.put(invite.getId(), new int[] {sender, partner});
				send(partner, new AccountRecord(invite.getId(), online.get(sender)), serverTransport);
			}
		} else if (record instanceof PairRecord) {
			DataInputStream fields = fieldsOf(record);
			int id = fields.readInt();
			boolean accepted = fields.readBoolean();
			int[] game = games.get(id);
			if (game == null) {
				return;
			}
			if (accepted) {
				send(game[0], flags(true, 0, id), serverTransport);
				send(game[1], flags(true, 1, id), serverTransport);
			} else {
				games.remove(id);
				send(game[0], flags(false, 0, id), serverTransport);
			}
		} else if (record instanceof IntByteRecord) {
			DataInputStream fields = fieldsOf(record);
			int uin = fields.readInt();
			if (fields.readByte() == 1) {
				online.remove(uin);
			} else {
				for (Iterator<int[]> it = games.values().iterator(); it.hasNext();) {
					int[] game = it.next();
					if (game[0] == uin || game[1] == uin) {
						it.remove();
					}
				}
			}
		}
	}

	/** Delivers with the header's sender id set to the receiver's own. */
	private void send(int uin, Persistable record, Transport transport) throws IOException {
		byte[] bytes = packet(uin, record, transport);
		synchronized (this) {
			if (!write(uin, bytes)) {
				held.computeIfAbsent(uin, k -> new ArrayList<>()).add(bytes);
			}
		}
	}

	private byte[] packet(int uin, Persistable record, Transport transport) throws IOException {
		Packet packet = new Packet(new SessionHeader(uin, uin, record), transport);
		InputStream stream = store.serialize(packet, Integer.MAX_VALUE).getStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b = stream.read(); b >= 0; b = stream.read()) {
			bytes.write(b);
		}
		return bytes.toByteArray();
	}

	/** Writes to every listener of the uin; false when none took it. */
	private synchronized boolean write(int uin, byte[] bytes) {
		boolean written = false;
		List<DataOutputStream> outs = listeners.getOrDefault(uin, new ArrayList<>());
		for (Iterator<DataOutputStream> it = outs.iterator(); it.hasNext();) {
			DataOutputStream out = it.next();
			try {
				out.writeInt(bytes.length);
				out.write(bytes);
				out.flush();
				written = true;
			} catch (IOException e) {
				it.remove();
			}
		}
		return written;
	}

	private synchronized void listen(int uin, Socket connection) throws IOException {
		DataOutputStream out = new DataOutputStream(connection.getOutputStream());
		listeners.computeIfAbsent(uin, k -> new ArrayList<>()).add(out);
		byte[] reply = loginReplies.remove(uin);
		List<byte[]> waiting = held.remove(uin);
		if (reply != null) {
			write(uin, reply);
		}
		if (waiting != null) {
			for (byte[] bytes : waiting) {
				write(uin, bytes);
			}
		}
		// The listener is dropped as soon as the client closes the connection.
		new Thread(() -> {
			try {
				while (connection.getInputStream().read() >= 0) {
				}
			} catch (IOException ignore) {
			}
			synchronized (GateServer.this) {
				listeners.get(uin).remove(out);
			}
		}).start();
	}

	private static Persistable flags(boolean flag, int tag, int count) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBoolean(flag);
		out.writeByte(tag);
		out.writeInt(count);
		return record(new FlagsRecord(), bytes);
	}

	private static ByteArrayOutputStream bool(boolean value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(value ? 1 : 0);
		return bytes;
	}

	/** Fills a record that has no setters from its fields, as they travel. */
	private static Persistable record(Persistable record, ByteArrayOutputStream fields) throws IOException {
		record.load(new DataInputStream(new ByteArrayInputStream(fields.toByteArray())));
		return record;
	}

	/** The fields of a record that has no getters, as they travel. */
	private static DataInputStream fieldsOf(Persistable record) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		record.save(new DataOutputStream(bytes));
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}
}
