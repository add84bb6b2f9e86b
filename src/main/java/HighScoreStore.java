/*
 * Keeps a high-score table in a record store named HighScore, one record per entry. Each record
 * holds seven ints written with DataOutputStream, 28 bytes in all. The constructor and reset seed
 * an empty store with maxEntries + 2 default entries through writeRecord, which either appends a
 * record or overwrites one. loadScores sorts all records by the seventh int, highest first, and
 * copies up to maxEntries + 1 of them into an array. It then writes that array back over record
 * IDs 1 onward, so the stored order follows rank. readScore reads only the seventh int of a single
 * record, by ID.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class HighScoreStore {

    /**
     * Holds the bytes of the most recent serialized entry; writeRecord and loadScores both
     * overwrite it on each write.
     */
    private byte[] recordBytes;

    private RecordStore store = null;

    /**
     * Table size: loadScores keeps maxEntries + 1 rows, while seeding writes maxEntries + 2
     * records, which is 12 for the default of 10.
     */
    public int maxEntries = 10;

    public HighScoreStore() throws RecordStoreException {
        try {
            // Opens the store or creates it; any exception from here on is caught below, so
            // construction does not report it.
            store = RecordStore.openRecordStore("HighScore", true);
            // Seeding runs only on an empty store, so entries already saved are kept when the
            // store is opened again.
            if (store.getNumRecords() == 0)
                for (int i = 0; i <= maxEntries + 1; i++) {
                    // Default entry: six leading fields, then a score of 0 in the last slot.
                    int[] column = {15, 19, 17, 18, 14, 43, 0};
                    // Index -1 makes writeRecord append rather than overwrite.
                    writeRecord(column, -1);
                }
        } catch (Exception ex) {
        }
    }

    public void close() throws RecordStoreException {
        try {
            store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
        }
    }

    public void reset() throws RecordStoreException {
        try {
            // The store is closed before deletion, because RMS refuses to delete a record store
            // that is still open.
            close();
            RecordStore.deleteRecordStore("HighScore");
            store = RecordStore.openRecordStore("HighScore", true);

            if (store.getNumRecords() == 0)
                for (int i = 0; i <= maxEntries + 1; i++) {
                    int[] column = {15, 19, 17, 18, 14, 43, 0};
                    writeRecord(column, -1);
                }
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Serializes col as consecutive big-endian ints, so a seven-element entry yields 28 bytes.
     * Index -1 adds a new record; any other value replaces the record with that ID. Exceptions are
     * caught and dropped.
     */
    public void writeRecord(int[] col, int index) throws RecordStoreException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(out);
        try {
            for (int i = 0; i < col.length; i++)
                dout.writeInt(col[i]);

            dout.flush();
            recordBytes = out.toByteArray();
            if (index == -1)
                store.addRecord(recordBytes, 0, recordBytes.length);
            else
                store.setRecord(index, recordBytes, 0, recordBytes.length);

            out.reset();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the seventh int of the record with the given ID, or -1 when the record cannot be
     * read.
     */
    public int readScore(int index) throws RecordStoreException {
        int result = -1;
        try {
            byte[] buf = new byte[store.getRecordSize(index)];
            ByteArrayInputStream bin = new ByteArrayInputStream(buf);
            DataInputStream din1 = new DataInputStream(bin);
            store.getRecord(index, buf, 0);

            // Skips the first six ints (6 × 4 bytes) to reach the score field.
            din1.skipBytes(24);
            result = din1.readInt();

            bin.close();
            din1.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Sorts, truncates and rewrites the table, then returns the ranked entries; rows for which no
     * record was read stay all zeros.
     */
    public int[][] loadScores() throws RecordStoreException {
        int[][] col = new int[maxEntries + 1][7];
        int colArrayPos = 0;

        try {
            // No filter is used and the comparator ranks the records. keepUpdated is false, so the
            // enumeration is a snapshot taken at this call.
            RecordEnumeration re = store.enumerateRecords(null, new RecordComparator() {

                                                              public int compare(byte[] rec1, byte[] rec2) {
                                                                  ByteArrayInputStream bin = new ByteArrayInputStream(rec1);
                                                                  DataInputStream din1 = new DataInputStream(bin);
                                                                  ByteArrayInputStream bin2 = new ByteArrayInputStream(rec2);
                                                                  DataInputStream din2 = new DataInputStream(bin2);
                                                                  int[] inp1 = new int[7];
                                                                  int[] inp2 = new int[7];
                                                                  try {
                                                                      for (int i = 0; i < inp1.length; i++)
                                                                          inp1[i] = din1.readInt();

                                                                      for (int i = 0; i < inp2.length; i++)
                                                                          inp2[i] = din2.readInt();

                                                                  } catch (IOException e) {
                                                                  }
                                                                  // Equal scores fall through to the first six fields,
                                                                  // compared in order. At the first difference, a
                                                                  // value of 43 sorts ahead; otherwise the smaller
                                                                  // value does. For example, fields 15 against 20 make
                                                                  // the first record PRECEDE.
                                                                  if (inp1[6] == inp2[6]) {
                                                                      for (int i = 0; i < inp1.length - 1; i++) {
                                                                          if (inp1[i] != inp2[i]) {
                                                                              if (inp1[i] == 43)
                                                                                  return RecordComparator.PRECEDES;
                                                                              else if (inp2[i] == 43)
                                                                                  return RecordComparator.FOLLOWS;
                                                                              else if (inp1[i] > inp2[i])
                                                                                  return RecordComparator.FOLLOWS;
                                                                              else
                                                                                  return RecordComparator.PRECEDES;
                                                                          }
                                                                      }
                                                                      return RecordComparator.EQUIVALENT;
                                                                  } else if ((inp1[6] - inp2[6]) > 0) {
                                                                      return RecordComparator.PRECEDES;
                                                                  } else {
                                                                      return RecordComparator.FOLLOWS;
                                                                  }
                                                              }
                                                          },
                    false);
            // Stops after maxEntries + 1 records, so with a seeded store of 12 the last-ranked
            // record is not copied.
            while (re.hasNextElement() && (colArrayPos < maxEntries + 1)) {
                byte[] rec = re.nextRecord();
                ByteArrayInputStream bin = new ByteArrayInputStream(rec);
                DataInputStream din = new DataInputStream(bin);

                for (int i = 0; i < 7; i++)
                    col[colArrayPos][i] = din.readInt();

                colArrayPos++;
                din.reset();
                bin.close();
                din.close();
            }
            re.destroy();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(out);

            // Writes rows 0..maxEntries back to record IDs 1..maxEntries + 1. This relies on IDs
            // starting at 1, as they do in a freshly created store.
            for (int j = 0; j <= maxEntries; j++) {
                for (int i = 0; i < col[j].length; i++) {
                    // The sixth field is stored as 0 instead of -1.
                    if (i == 5 && col[j][i] == -1)
                        col[j][i] = 0;
                    dout.writeInt(col[j][i]);
                }
                dout.flush();
                recordBytes = out.toByteArray();
                store.setRecord(j + 1, recordBytes, 0, recordBytes.length);
                // Clearing the buffer keeps each record to its own seven ints.
                out.reset();
            }
            out.close();
            dout.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return col;
    }
}
