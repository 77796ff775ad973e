/*
 * Sets up zone locks and a default high-score table in memory, replaces them from a saved record,
 * then shows the game canvas and starts its frame loop. Scores and names are parallel static
 * arrays kept in descending order, which other code reads through the static getters. findRank and
 * addScore use the same placement rule. The sound flag, zone locks and table are stored as one
 * record and written on destroy and after each added score. loadSettings must run after the arrays
 * are allocated, because it writes into them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SnakoMania extends MIDlet {

   /**
    * Set by the constructor and cleared by exitGame; exitGame calls destroyApp and notifyDestroyed
    * through it.
    */
   public static SnakoMania instance;

   private GameCanvas screen = null;

   public static boolean running = true;
   public static boolean soundEnabled = true;
   // Zone lock flags: zoneLocked[i] locks zone i + 1; index 0 is not persisted
   public static boolean[] zoneLocked = new boolean[8];

   /**
    * Sizes both arrays when startApp allocates them, so it must be set before startApp runs.
    */
   public static int maxScores = 10;
   public static int scoreCount;
   public static int[] scores;
   public static String[] names;

   public SnakoMania() {
      instance = this;
   }

   public void startApp(){
      // Index 0 is always unlocked here and is never saved; indexes 1 to 7 start locked until
      // loadSettings replaces them.
      zoneLocked[0] = false;
      zoneLocked[1] = true;
      zoneLocked[2] = true;
      zoneLocked[3] = true;
      zoneLocked[4] = true;
      zoneLocked[5] = true;
      zoneLocked[6] = true;
      zoneLocked[7] = true;

      scores = new int[maxScores];
      names = new String[maxScores];
      // Default scores
      scoreCount = 5;
      names[0] = "SHARLEY";
      scores[0] = 21500;
      names[1] = "ROBERT";
      scores[1] = 14300;
      names[2] = "RUBY";
      scores[2] = 9000;
      names[3] = "KIM";
      scores[3] = 8000;
      names[4] = "JULIE";
      scores[4] = 4700;
      // When no store exists these defaults are kept. If a read fails partway, the fields read
      // before the failure keep their loaded values.
      loadSettings();
      screen = new GameCanvas();
      Display.getDisplay(this).setCurrent(screen);
      screen.startFrameLoop();
   }

   public void pauseApp(){
   }

   public void destroyApp(boolean unconditional) {
      saveSettings();
   }

   public static void exitGame() {
      SnakoMania.running = false;
      instance.destroyApp(true);
      instance.notifyDestroyed();
      instance = null;
   }

   public static void loadSettings() {
      // Load "setting" from the storage
      RecordStore file = null;
      try {
         file = RecordStore.openRecordStore("SnakeeSettings",false);
         byte data[] = new byte[file.getRecordSize(1)];
         ByteArrayInputStream bbStr = new ByteArrayInputStream(data);
         DataInputStream in = new DataInputStream(bbStr);
         file.getRecord(1, data, 0);
         soundEnabled = in.readBoolean();
         for (int i = 1; i < 8; i++) {
            zoneLocked[i] = in.readBoolean();
         }
         // The count in the record decides how many entries are read into the arrays.
         scoreCount = in.readShort();
         for (int i = 0; i < scoreCount; i++) {
            scores[i] = in.readInt();
            names[i] = in.readUTF();
         }
         in.close();
         bbStr.close();
         file.closeRecordStore();
         return;
      } catch (RecordStoreNotFoundException recordStoreNotFoundException) {
         return;
      } catch (RecordStoreException e) {
         try {
            file.closeRecordStore();
         } catch (RecordStoreException recordStoreException) {
            return;
         }
      } catch (IOException ioe) {
      }
   }

   public static int getScoreCount() {
      return scoreCount;
   }

   public static String getName(int index) {
      return names[index];
   }

   public static int getScore(int index) {
      return scores[index];
   }

   /**
    * Equal scores rank above existing ones. With the defaults, 9000 returns 2, and 100 returns 5
    * because 5 is below 10. With a full table, a score below the last entry returns -1.
    */
   public static int findRank(int score) {
      for (int i = 0; i < scoreCount; i++) {
         if (score >= scores[i]) return i;
      }
      if (scoreCount < maxScores) {
         return scoreCount;
      }
      return -1;
   }

   public static void addScore(int score, String name) {
      for (int i = 0; i < Math.min(scoreCount, maxScores); i++) {
         if (score >= scores[i]) {
            // With a full table j starts at maxScores-2, so the last entry is overwritten and
            // dropped. For example, inserting at index 3 of 10 entries moves index 8 to 9 down to
            // index 3 to 4. With 5 entries j starts at 4, and entry 4 moves into the free slot 5.
            for (int j = Math.min(scoreCount,maxScores-1) - 1; j >= i; j--) {
               scores[j + 1] = scores[j];
               names[j + 1] = names[j];
            }
            scores[i] = score;
            names[i] = name;
            if (scoreCount < maxScores) {
               scoreCount++;
            }
            saveSettings();
            return;
         }
      }
      // A score below every entry is appended only while there is room. It is saved either way.
      if (scoreCount < maxScores) {
         scores[scoreCount] = score;
         names[scoreCount] = name;
         scoreCount++;
      }
      saveSettings();
   }

   public static void saveSettings() {
      // Save "settings" to the storage
      RecordStore file = null;
      ByteArrayOutputStream saveStream = null;
      DataOutputStream out = null;
      try {
         file = RecordStore.openRecordStore("SnakeeSettings",
               true);
         saveStream = new ByteArrayOutputStream();
         out = new DataOutputStream(saveStream);
         // Record 1 layout: sound flag, zone locks 1 to 7, a short entry count, then an int score
         // and UTF name per entry. loadSettings reads the same fields in the same order.
         out.writeBoolean(soundEnabled);
         for (int i = 1; i < 8; i++) {
            out.writeBoolean(zoneLocked[i]);
         }
         out.writeShort(scoreCount);
         for (int i = 0; i < scoreCount; i++) {
            out.writeInt(scores[i]);
            out.writeUTF(names[i]);
         }
         out.flush();
         byte[] data = saveStream.toByteArray();
         // A new store returns 1 here. Any larger ID means record 1 exists and is replaced, so
         // settings always live in record 1.
         int recID = file.getNextRecordID();

         // Record 1 already exists once the next ID is past it
         if (recID > 1) {
            file.setRecord(1, data, 0, data.length);
         } else {
            file.addRecord(data, 0, data.length);
         }

         file.closeRecordStore();

         out.close();
         saveStream.close();
         return;
      } catch (RecordStoreNotFoundException recordStoreNotFoundException) {
         return;
      } catch (RecordStoreException e) {
         try {
            if (file != null) {
               file.closeRecordStore();
            }
         } catch (RecordStoreException recordStoreException) {
         }
         return;
      } catch (IOException ioe) {
         return;
      }
   }
}
