package store;

import app.net.MessageHub;
import app.packet.Packet;
import app.packet.ReadResult;
import persistence.Persistable;
import persistence.PersistentWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Серіалізує та десеріалізує пакети.
 */
public class RecordStore {
	

	MessageHub hub;
	
	
	
	//приватний конструктор
	private RecordStore(MessageHub h) {
		hub = h;
	}
	
	
	
	/**
	 * Метод здійснює серилізацію пакету та обмежує його довжину.
	 * @param packet пакет для серіалізації.
	 * @param maxLength максимальний розмір пакета.
	 * @return серіалізовані дані або null, якщо розмір перевищує maxLength.
	 * @throws IOException
	 */
	public final ReadResult serialize(Packet packet, int maxLength) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// The packet fields are written first and the payload after them, and deserialize reads
		// them back in that same order.
		packet.writeTo(dos);
		packet.getHeader().getPayload().save(dos);
		// A result exactly maxLength bytes long is still accepted; only a longer one gives null.
		if( bos.size() <= maxLength)
			return new ReadResult( new ByteArrayInputStream(bos.toByteArray()), 1, bos.size() );
		else
    		return null;
	}



	/**
	 * Метод десереалізує повідомлення і залишає в пакеті корисне вміст.
	 * @param responseData масив байт даних для десеріалізації.
	 * @return десеріалізований об'єкт пакета.
	 * @throws IOException 
	 */
	public final Packet deserialize(byte[] responseData) throws IOException {
		Packet response = new Packet();
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(responseData));
		response.readFrom(dis);
		Persistable p = null;
		int localPlayerUid = hub.getLocalPlayer().getId();
		int senderUid = response.getHeader().getSenderId();

		// The payload is read only for packets from the local player or from sender -1; for any
		// other sender its bytes stay unread in the stream.
		if ((senderUid == localPlayerUid) || (senderUid == -1)) {
			p = response.getHeader().getPayload();
			p.load(dis);
			dis.close();
			dis = null;
			responseData = null;

			// для відправника -1 вміст загортається в копію пакета
			if (senderUid == -1) {
				response.getHeader().setPayload(p);
				// For sender -1 the payload is put back into the header before the copy is made,
				// so that the wrapped packet carries it.
				p = new PersistentWrapper(new Packet(response));
			}
		}
		if (p != null) {
			response.getHeader().setPayload(p);
		}
		return response;
	}


	public static final RecordStore create(MessageHub hub) {
		return new RecordStore(hub);
	}

	public final void flush() {
	}
	
	
}
