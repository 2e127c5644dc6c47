/*
 * Reads a packed archive: a header naming every entry and its size, followed by the entry data
 * back to back. The constructor parses the header; openEntry then positions the stream at one
 * entry, and read returns -1 once that entry's size is used up, so inherited bulk reads stop at
 * the entry's end.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DataStream extends InputStream {
    public DataStream(InputStream i) throws IOException {
        entries = null;
        readPos = 0;
        entryLength = 0;
        in = new DataInputStream(i);
        readIndex();
    }

    public final int openEntry(String name) throws IOException {
        ResourceEntry e = findEntry(name);
        if (e != null) {
            readPos = 0;
            entryLength = e.size;
            // Skips forward by the entry's offset, counted from the current stream position.
            in.skip(e.offset);
            return entryLength;
        } else return -1;
    }

    public final int read() throws IOException {
        // readPos counts every call, so exactly entryLength bytes are returned before -1.
        if (readPos++ < entryLength) return in.read();
        else return -1;
    }
 
    public final void close() throws IOException {
        in.close();
        // Clears the entries so the index can be collected.
        for (int i = 0; i < entries.length; i++)
            entries[i] = null;

        entries = null;
        System.gc();
    }

    private ResourceEntry findEntry(String name) {
        // Linear search by exact name; returns null when none matches.
        for (int i = 0, length = entries.length; i < length; i++)
            if (entries[i].name.equals(name))
                return entries[i];

        return null;
    }

    private void readIndex() throws IOException {
        byte buf[] = new byte["AJPK".length()];
        // The first four bytes must spell the magic string, and the next byte must be version 16.
        in.read(buf); // magic header
        String header = new String(buf);
        if (header.equals("AJPK")) {
            int version = in.read();
            if (version == 16) {
                int entryCount = in.readShort();
                int offset = 0;
                entries = new ResourceEntry[entryCount];
                for (int i = 0; i < entryCount; i++) {
                    entries[i] = new ResourceEntry(in);
                    entries[i].offset = offset;
                    // Offsets are running sums of earlier sizes: sizes 100 and 250 give offsets 0
                    // and 100.
                    offset += ((int) (entries[i]).size);
                }

            } else throw new IOException("incompatible version");
        } else throw new IOException("Invalid file");
    }

    private DataInputStream in;
    private ResourceEntry entries[];
    private int readPos;
    private int entryLength;
}
