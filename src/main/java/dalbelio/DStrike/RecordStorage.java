/*
 * Keeps saved progress and the high-score table in two record stores, each using only record 1.
 * saveLevel writes GameUtil.currentLevel and a score into ASLevels, and loadLevel returns the
 * level and puts the score into savedScore. saveRecords serializes the nine name and score pairs
 * followed by GameUtil.musicOn into ASRecord, and loadRecords reads that same sequence back, so
 * the two must keep the same field order. Each method opens its store with create enabled and
 * swallows storage and I/O errors, so callers never learn of a failure.
 */
package dalbelio.DStrike;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class RecordStorage {
    /**
     * Reassigned by each method to whichever store it opens.
     */
    private RecordStore recordStore = null;
    /**
     * Parallel with scores: names[i] belongs to scores[i], and both hold exactly nine slots.
     */
    public String[] names = new String[9];
    public int[] scores = new int[9];
    /**
     * Set only by loadLevel, from the second int of the level record.
     */
    public int savedScore = 0;

    public RecordStorage() {
    }

    /**
     * Record 1 holds two ints in the order saveLevel writes them: GameUtil.currentLevel, then the
     * score. The first int is returned and the second goes into savedScore.
     */
    public final byte loadLevel() {
        int level = 0;
        try {
            // Passing true creates the store if it is missing, so a first run reaches the
            // empty-store branch instead of an exception.
            recordStore = RecordStore.openRecordStore("ASLevels", true);
            // An empty store leaves savedScore unchanged.
            if (recordStore.getNumRecords() == 0) {
                recordStore.closeRecordStore();
                return 0;
            }
            byte[] record = recordStore.getRecord(1);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            try {
                // A stored value of 1 is reported as 0
                if ((level = dataInputStream.readInt()) == 1) {
                    level = 0;
                }
                // If the record is too short, readInt throws, the close is skipped, and the return
                // value is whatever level had been read so far.
                savedScore = dataInputStream.readInt();
                recordStore.closeRecordStore();
            } catch (IOException e) {
            }
        } catch (RecordStoreException e) {
        }
        // The cast keeps only the low byte; saveLevel stores a byte-typed currentLevel, so its
        // values fit.
        return (byte) level;
    }

    public final void saveLevel(int score) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            try {
                recordStore = RecordStore.openRecordStore("ASLevels", true);
                // writeInt widens the byte, so the record is always eight bytes: level, then
                // score.
                dataOutputStream.writeInt(GameUtil.currentLevel);
                dataOutputStream.writeInt(score);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // The first save adds record 1, and later saves overwrite it in place.
                if (recordStore.getNumRecords() == 0) {
                    recordStore.addRecord(byteArray, 0, byteArray.length);
                } else {
                    recordStore.setRecord(1, byteArray, 0, byteArray.length);
                }
                recordStore.closeRecordStore();
            } catch (IOException e) {
            }
        } catch (RecordStoreException e) {
        }
    }

    public final void loadRecords() {
        try {
            recordStore = RecordStore.openRecordStore("ASRecord", true);
            // A new store yields nine anonymous entries with zero scores. GameUtil.musicOn keeps
            // its current value.
            if (0 == recordStore.getNumRecords()) {
                for (int i = 0; i < 9; i++) {
                    names[i] = GameUtil.anonymousName;
                    scores[i] = 0;
                }
            } else {
                try {
                    byte[] record = recordStore.getRecord(1);
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                    // Reads follow saveRecords' write order exactly; a failure part-way leaves
                    // earlier slots replaced and later ones unchanged.
                    for (int i = 0; i < 9; i++) {
                        names[i] = dataInputStream.readUTF();
                        scores[i] = dataInputStream.readInt();
                    }
                    GameUtil.musicOn = dataInputStream.readBoolean();
                    dataInputStream.close();
                } catch (IOException e) {
                }
            }
            // Reached after either branch, including after a swallowed read error.
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Record 1, which loadRecords reads, is replaced in place, so a failed write keeps the old
     * table.
     */
    public final void saveRecords() {
        try {
            recordStore = RecordStore.openRecordStore("ASRecord", true);
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                for (int i = 0; i < 9; i++) {
                    // writeUTF needs a non-null name in every slot, for example as filled by
                    // loadRecords, before saving.
                    dataOutputStream.writeUTF(names[i]);
                    dataOutputStream.writeInt(scores[i]);
                }
                dataOutputStream.writeBoolean(GameUtil.musicOn);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                dataOutputStream.close();
                if (recordStore.getNumRecords() == 0) {
                    recordStore.addRecord(byteArray, 0, byteArray.length);
                } else {
                    recordStore.setRecord(1, byteArray, 0, byteArray.length);
                }
            } catch (IOException e) {
            } finally {
                // The finally closes the store even when serialization or writing fails.
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
    }
}
