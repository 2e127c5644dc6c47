/*
 * Loads game data from resources and keeps player progress. loadQuestions picks 25 distinct record
 * positions at random from a question file and sorts them. Each readNext call then moves forward
 * through the stream, skipping unpicked records and appending the next picked one to the caller's
 * Vector. Other static helpers read the territory graph, shuffle arrays and save or load the
 * player name and difficulty in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ArrayUtils extends ArraySorter {

    public ArrayUtils() {
        index = 0;
    }

    /**
     * Scans the first limit slots; a duplicate returns false, otherwise the value is written at
     * position limit.
     */
    private static boolean addUniqueShort(short resArray[], int limit, short value) {
        int cur = 0;
        do {
            if (cur >= limit)
                break;
            if (resArray[cur] == value)
                return false;
            cur++;
        } while (true);
        resArray[cur] = value;
        return true;
    }

    /**
     * Needs upperBound to be at least count, because it keeps drawing until count distinct values
     * exist.
     */
    private void shuffleOffsets(int upperBound, int count) {
        short nextIndex = 0;
        offsets = new short[count];
        short newOffset = 0;
        do {
            if (nextIndex >= count)
                break;
            do {
                // Values fall in 1..upperBound, so offsets are 1-based record positions.
                newOffset = (short)(Math.abs(GameController.random.nextInt() % upperBound) + 1);
            } while (!addUniqueShort(offsets, nextIndex, newOffset));
            nextIndex++;
        } while (true);
        // Sorting lets readNext pass through the stream once, only moving forward.
        sortOffsets(count);
    }

    /**
     * Bubble sort: each pass puts the largest remaining value last, so the range shrinks by one,
     * and passes stop once nothing swaps.
     */
    private void sortOffsets(int count) {
        boolean needSwap;
        do {
            count--;
            needSwap = false;
            for (int i = 0; i < count; i++) {
                if (offsets[i] > offsets[i + 1]) {
                    // Three XOR steps exchange the two neighbouring values without a temporary
                    // variable.
                    offsets[i + 1] ^= offsets[i];
                    offsets[i] ^= offsets[i + 1];
                    offsets[i + 1] ^= offsets[i];
                    needSwap = true;
                }
            }

        } while (needSwap);
    }

    /**
     * True only when a's strength is strictly greater, so equal strengths give false.
     */
    public final boolean compare(Object a, Object b) {
        boolean result = false;
        if (((Player) a).strength > ((Player) b).strength)
        	result = true;
        return result;
    }

    /**
     * Consumes one numeric record in the layout that readQuizItem parses: text, int, byte and two
     * ints.
     */
    private static void skipQuizItem(DataInputStream in) throws IOException {
        in.readUTF();   //advance stream past question text
        in.readInt();
        in.readByte();
        in.readInt();
        in.readInt();
    }

    /**
     * Consumes one multiple-choice record: text, four options and a difficulty byte, matching
     * readChoiceItem.
     */
    private static void skipChoiceItem(DataInputStream in) throws IOException {
        in.readUTF();
        for (int i = 0; i < 4; i++)
            in.readUTF();

        in.readByte();
    }

    private static Scene readQuizItem(DataInputStream in) throws IOException {
        Scene resScene = new Scene();
        resScene.text = in.readUTF();
        resScene.answer = in.readInt();
        resScene.difficulty = in.readByte();
        resScene.bonusWeight = in.readInt();
        resScene.penaltyWeight = in.readInt();
        return resScene;
    }

    /**
     * The answer field is not read from the stream here.
     */
    private static NameList readChoiceItem(DataInputStream in) throws IOException {
        NameList qList = new NameList();
        qList.text = in.readUTF();
        for (int i = 0; i < 4; i++)
            qList.add(in.readUTF());
         qList.difficulty = in.readByte();
         return qList;
     }

     public final int readNext() throws IOException {
		Question fetchedQuestion = null;
		try {
	     	// Before the first read, skipping starts at record 0; after that it starts just past
	     	// the last picked offset.
	     	int resIndex = (index == -1)?0:offsets[index];
	          // With offsets 3 and 7, the first call skips records 1 and 2 and reads 3, and the
	          // second skips 4 to 6 and reads 7.
	          for (; resIndex < offsets[index + 1] - 1; resIndex++) /*skip the items that were not picked*/ {
	              switch (mode) {
	              case 0:
	            	  skipQuizItem(in);
	                  break;
	              case 1:
	                  skipChoiceItem(in);
	                  break;
	              }
	          }
	
	          switch (mode) {
	          case 0:
	              fetchedQuestion = readQuizItem(in);
	              break;
	          case 1:
	        	  fetchedQuestion = readChoiceItem(in);
	              break;
	          }
	          // Appends to the Vector supplied by loadQuestions, and the returned index is the number of
	          // questions read minus one.
	          items.addElement(fetchedQuestion);
	          index++;
	        } catch (Exception exception) {
	        	// Any failure is reported as an IOException that includes the offset being
	        	// fetched.
	        	throw new IOException("Error loading quizitem: " + offsets[index + 1] + " Error: " + exception.getMessage());
	        }
	        return index;
	}

	public final void loadQuestions(String resName, int qMode, Vector questionList) throws IOException {
	        // The old offsets are released and collected before new ones are allocated.
	        offsets = null; // free the mem
	        System.gc();

	        try {
	        	index = -1;
	        	items = questionList;
	        	mode = qMode;
	        	// The previous file's stream is closed before the next one opens.
	        	if (in != null)
	        		in.close();
	        	in = new DataInputStream(Conqueror.instance.getClass().getResourceAsStream(resName));
	        	// The resource starts with a short holding its record count, which bounds the
	        	// random picks.
	        	int totalItems = in.readShort();
	            // Always picks 25 records, so the file must hold at least 25.
	            shuffleOffsets(totalItems, 25);
	        } catch (Exception e) {
	            throw new IOException("Error opening quizfile: " + resName + " Error: "+ e.getMessage());
	        }
	    }

	 public static Territory[] loadRegions(String resName) throws IOException {
		 	Territory[] regions;
	        DataInputStream stream = null;
	        try {
	            stream = new DataInputStream(GameController.players.getClass().getResourceAsStream(resName));
	            // Layout: count byte, then per region a skipped short, UTF label, short x and y, a
	            // neighbour count byte and one index byte per neighbour.
	            int nCount = stream.readByte();
	            regions = new Territory[nCount];
	            // Every Territory is created first so that neighbour indices can refer to regions
	            // not yet read.
	            for(int index = 0; index < nCount; index++)
	            	regions[index] = new Territory();
	            for (int i = 0; i < nCount; i++) {
	                Territory c = regions[i];
	                stream.readShort();
	                c.label = stream.readUTF();
	                c.x = stream.readShort();
	                c.y = stream.readShort();
	                byte totalNeighbors = stream.readByte();
	                for (int j = 0; j < totalNeighbors; j++) {
	                    int idx = stream.readByte();
	                    c.neighbors.add(regions[idx]);
	                    
	                    
	                }
	            }
	            
	        } catch (Exception e) {
	            // Any read failure is reported as an IOException, and the stream is still closed
	            // by finally.
	            throw new IOException("Failed to load county data: " + e.getMessage());
	        } finally {
	        	if(stream!=null)
		            stream.close();
	        }
	            return regions;
	    }

    public static final void shuffle(Object ol[]) {
        for (int cur = 0; cur < ol.length; cur++) {
            // Swaps each position with a random one in the whole array.
            int nextItem = Math.abs(GameController.random.nextInt()) % ol.length;
            Object item = ol[cur];
            ol[cur] = ol[nextItem];
            ol[nextItem] = item;
        }
    }

    public static void saveProgress() {
        RecordStore rs = null;
        try {
            try {
                // Deleting first keeps exactly one record, so loadProgress can read record 1; an
                // absent store makes the delete fail, and that is ignored.
                RecordStore.deleteRecordStore("conqueror");
            } catch (RecordStoreException e) {
            }
            rs = RecordStore.openRecordStore("conqueror", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // A missing name is replaced with the default string before writing.
            if (GameMenus.playerName == null) GameMenus.playerName = Strings.texts[Strings.DEFAULT_PLAYER_NAME];
            dos.writeUTF(GameMenus.playerName);
            // The difficulty is stored as a short.
            dos.writeShort(GameController.difficulty);
            dos.close();
            byte data[] = bos.toByteArray();
            rs.addRecord(data, 0, data.length);
        } catch (Exception _ex) {
        } finally {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (RecordStoreException recordstoreexception1) {
                recordstoreexception1.printStackTrace();
            }
        }
    }

    public static void loadProgress() {
        RecordStore rs = null;
        try {
            // A store that does not exist throws, and the exception is swallowed, leaving the
            // current name and difficulty unchanged.
            rs = RecordStore.openRecordStore("conqueror", false);
            if (rs.getNumRecords() > 0) {
                byte data[] = rs.getRecord(1);
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);
                GameMenus.playerName = dis.readUTF();
                GameController.difficulty = dis.readShort();
                dis.close();
                bis.close();
            }
        } catch (Exception _ex) {
        } finally {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (RecordStoreException recordstoreexception1) {
                recordstoreexception1.printStackTrace();
            }
        }
    }

    
    /**
     * Sorted 1-based positions of the records picked for this round.
     */
    private short[] offsets;
    /**
     * Position in offsets of the last record read; -1 before the first.
     */
    private int index;
    /**
     * The mode decides which record layout is skipped and read.
     */
    private int mode;	//0 = numeric questions, 1 = multiple choice questions
    private DataInputStream in;
    private Vector items;
}
