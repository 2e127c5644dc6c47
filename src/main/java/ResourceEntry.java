/*
 * Reads one index record of a packed archive: a length byte, the name bytes and an int size. The
 * offset is not stored in the stream; DataStream fills it in.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceEntry {
    public String name;
    public int size;
    public int offset;

    public ResourceEntry() {
    }

    public ResourceEntry(DataInputStream in) throws IOException {
        readFrom(in);
    }

    private void readFrom(DataInputStream in) throws IOException {
        // in.read returns 0..255, so names are at most 255 bytes.
        byte buf[] = new byte[in.read()];
        in.read(buf);
        name = new String(buf);
        size = in.readInt();
    }
}
