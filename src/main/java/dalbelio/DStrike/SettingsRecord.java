package dalbelio.DStrike;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps saved progress in record store "ASLevels" and the score table plus the music flag in
 * "ASRecord". Each store holds its data in record 1.
 */
class SettingsRecord {    
    private final String mRecordName = "ASRecord";  // 레코드이름 (Record name)
    private RecordStore mRS = null;                  // record store
    public String[] mUsersTable = new String[ Globals.MAX_USER ];  // 사용자이름 (List of Users name)
    public int[] mScoresTable = new int[ Globals.MAX_USER ];        // 점수 (Scores of each users)
    public int savedScore = 0;

    public SettingsRecord() {
    }

    /**
     * Returns 0 when "ASLevels" has no record. Otherwise it returns the saved level cast to a
     * byte, so 300 would become 44. savedScore is set only when the record is read.
     */
    public byte loadLevel() {
        int part = 0;
        try {
            mRS = RecordStore.openRecordStore("ASLevels", true);
            if (mRS.getNumRecords() != 0) {
                byte[] buf = mRS.getRecord(1);
                // bytearrayinputstream
                ByteArrayInputStream bais = new ByteArrayInputStream(buf);
                // datainputstream
                DataInputStream dis = new DataInputStream(bais);
                // read the saved level and scores
                try {
                    part = dis.readInt();
                    // A saved level of 1 is reported the same as having no save.
                    if (part == 1) {
                        part = 0;
                    }
                    savedScore = dis.readInt();
                    mRS.closeRecordStore();
                } catch (IOException ioe) {}
            } else {
                part = 0;
                mRS.closeRecordStore();
            }
        } catch ( RecordStoreException ex ) {}
        return (byte) part;
    }

    /**
     * The record holds two ints, gCurrLevel then scores, for 8 bytes in total. loadLevel reads them
     * back in that order. The first save adds record 1, and later saves overwrite it.
     */
    public void saveLevel( int scores ) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                mRS = RecordStore.openRecordStore("ASLevels", true);
                dos.writeInt(Globals.gCurrLevel);
                dos.writeInt(scores);
                byte[] levset = baos.toByteArray();
                if (mRS.getNumRecords() == 0) {
                    mRS.addRecord(levset, 0, levset.length);
                } else {
                    mRS.setRecord(1, levset, 0, levset.length);
                }
                mRS.closeRecordStore();
            } catch ( IOException ioe ){}
        } catch ( RecordStoreException ex ) {}
    }

    /**
     * With an empty store, every slot gets the default name and a score of 0. Otherwise record 1
     * is read as MAX_USER name and score pairs, followed by the music flag, in the layout saveRec
     * writes.
     */
    public void loadRec()   // 레코드 불러오기 (Load record)
    {
        try
        {
            // 레코드 스토어 열기 (Open record store)
            mRS = RecordStore.openRecordStore( mRecordName, true );

            // 레코드 불러오기 (Load record)
            if ( 0 == mRS.getNumRecords() ) {
                for ( int i = 0; i < Globals.MAX_USER; ++i ) {
                    mUsersTable[ i ] = Globals.gDefaultName;
                    mScoresTable[ i ] = 0;
                }
            } else {
                try
                {
                    byte[] buf = mRS.getRecord( 1 );

                    // ByteArrayInputStream 생성 (Create ByteArrayInputStream)
                    ByteArrayInputStream bais = new ByteArrayInputStream( buf );
                    // 데이타 인풋스트림 생성 (Create DataInputStream)
                    DataInputStream dis = new DataInputStream( bais );

                    // 사용자 데이타 분리. (Separate the user's data.)
                    for ( int i = 0; i < Globals.MAX_USER; ++i ) {
                        mUsersTable[ i ] = dis.readUTF();
                        mScoresTable[ i ] = dis.readInt();
                    }

                    // The music flag follows the score table, so it must be read last.
                    Globals.gIsMusic = dis.readBoolean();

                    dis.close();
                } catch ( IOException ioe ) {}
            }

            // 레코드 스토어 닫기 (Close record store)
            mRS.closeRecordStore();
        }
        catch ( RecordStoreException ex ) {}
    }

    public void saveRec()   // 레코드 저장 (Save record)
    {
        try{
            // 레코드 스토어 열기 (Open record store)
            mRS = RecordStore.openRecordStore( mRecordName, true );
            try
            {
                // ByteArrayOutputStream 생성 (Create ByteArrayOutputStream)
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // DataOutputStream 생성 (Create DataOutputStream)
                DataOutputStream dos = new DataOutputStream( baos );

                // 사용자 데이타 기록 (Write user's data)
                for ( int i = 0; i < Globals.MAX_USER; ++i )
                {
                    // Every name slot must be non-null, because writeUTF throws
                    // NullPointerException on null and only IOException is caught here.
                    dos.writeUTF( mUsersTable[ i ] );
                    dos.writeInt( mScoresTable[ i ] );
                }

                dos.writeBoolean( Globals.gIsMusic );

                byte[] buf = baos.toByteArray();

                // DataOutputStream 닫기. (Close DataOutputStream)
                dos.close();

                // 레코드 기록 (Write the record): record 1, which loadRec reads, is replaced in
                // place, so a failed write keeps the old table.
                if ( mRS.getNumRecords() == 0 ) {
                    mRS.addRecord( buf, 0, buf.length );
                } else {
                    mRS.setRecord( 1, buf, 0, buf.length );
                }
            }
            catch ( IOException ioe ){}
            finally {
                // 레코드 스토어 닫기 (Close record store)
                mRS.closeRecordStore();
            }
        }
        catch ( RecordStoreException ex ) {}
    }
}
