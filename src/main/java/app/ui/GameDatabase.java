/*
 * Persists game state in two MIDP record stores. config.dat holds one 16-byte settings record, and
 * db.dat holds five table records, each a one-byte entry count followed by fixed-size slots.
 * Hand-written serialize and deserialize pairs turn objects into big-endian ints, one-byte
 * booleans and backtick-terminated UTF-8 strings, and each pair must list the same fields in the
 * same order and sizes. A new save is built by runInit, and case 0 must run first because formatDb
 * is the only code that creates db.dat and its records; cases 1 to 4 then fill them from templates
 * the constructor builds. Loaded data goes into shared static fields or into GameData.characters,
 * and each upsert rewrites a whole table record.
 */
package app.ui;

import game.model.CameraState;
import game.model.DialogState;
import game.model.SpriteData;
import game.model.WorldState;

import javax.microedition.rms.RecordStore;

/**
 * Nearly all the data it reads and writes lives in static fields, so every instance shares one
 * userStats, userInfo, match list and template set.
 */
public class GameDatabase {
  /**
   * Marks the end of each stored string; readString stops at the first byte equal to it, so a name
   * containing a backtick reads back cut short at that point.
   */
  public static final char terminatorChar = '`';
  public static int defaultLimit = 100;

  /**
   * Static, so getFlag and setFlag on any instance read and write one shared value.
   */
  public static boolean flag;

  /**
   * Holds one record: four big-endian ints written by saveConfig and read by loadConfig.
   */
  public static String configStoreName = "config.dat";
  /**
   * Holds the five records named by the record id constants below; formatDb creates them in that
   * order on a new store.
   */
  public static String dbStoreName = "db.dat";

  public static char typeCodeA = 'A';
  public static char typeCodeR = 'R';
  public static char typeCodeC = 'C';
  public static char typeCodeU = 'U';
  public static char typeCodeI = 'I';
  public static char typeCodeN = 'N';
  public static char typeCodeW = 'W';

  /**
   * Record ids in db.dat. Each table record starts with a count byte followed by that many
   * fixed-size slots; record 1 always carries count 1 and a single user info slot.
   */
  public static final int charRecordId = 4;
  public static final int itemRecordId = 5;
  public static final int userCharRecordId = 2;
  public static final int userInfoRecordId = 1;
  public static final int userItemRecordId = 3;

  /**
   * User info uses 101 fixed bytes (twenty-five ints and one boolean byte), leaving 120 bytes, or
   * 30 ints, for its four arrays together. These size fields are not final, and changing one
   * shifts every slot offset, so records already stored would be read out of alignment.
   */
  public static int userInfoRecordSize = 211 + 10;
  /**
   * Matches serializeChar exactly: 22 ints, a 21-byte name, a 13-byte nickname and 7 ints give 88
   * + 34 + 28 = 150 bytes.
   */
  public static int userCharRecordSize = 140 + 10;
  /**
   * Matches serializeItem exactly: 1 type byte, 15 ints, a 21-byte name and one more int give 1 +
   * 60 + 21 + 4 = 86 bytes.
   */
  public static int userItemSize = 76 + 10;
  public static int itemStoreRecordSize = 76 + 10;
  public static int charStoreRecordSize = 140 + 10;
  /**
   * Config record length: four ints, 16 bytes.
   */
  public static int infoRecordSize = 16;

  int mode;

  /**
   * Shared settings object; deserializeStats fills this same instance in place and serializeStats
   * reads from it.
   */
  public static CameraState userStats = new CameraState();
  /**
   * Shared user progress; defaultUserInfoBytes resets it in place, while loadUserInfo replaces it
   * with a newly read object.
   */
  public static WorldState userInfo = new WorldState();

  /**
   * Output of findItemsByType: the first matchCount entries are the current matches, and later
   * slots keep results of earlier searches. There is room for 26 matches.
   */
  public static DialogState[] matchingItems = new DialogState[26];
  public static int matchCount;

  /**
   * Six starting character definitions rebuilt by every constructor call; initUserCharStore copies
   * the first three and initCharStore copies all six.
   */
  static SpriteData[] charTemplates = new SpriteData[6];

  /**
   * Used only to reach the game object whose character count loadLiveCharacters and
   * loadTotalCharacters set.
   */
  private MainCanvas canvas;

  /**
   * Building the templates here means charTemplates and GameData.items are filled before any
   * runInit case serializes them.
   */
  public GameDatabase(MainCanvas canvas) {
    this.canvas = canvas;
    initTemplates();
  }

  /**
   * Overwrites record 4 with count 6 and the six templates, each at offset 1 + i * 150, for 901
   * bytes. The store is opened without creating it and setRecord needs an existing id, so runInit
   * case 0 must have run; any failure is only printed.
   */
  private void initCharStore() {
    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = new byte[charStoreRecordSize * 6 + 1];
      buf[0] = 6;
      for (int i = 0; i < 6; i++) {
        byte[] ch = serializeChar(charTemplates[i]);
        System.arraycopy(ch, 0, buf, 1 + i * charStoreRecordSize, charStoreRecordSize);
      }
      rs.setRecord(charRecordId, buf, 0, charStoreRecordSize * 6 + 1);
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("BuyCharInit() error: " + dbStoreName);
    }
  }

  /**
   * Same scheme as initCharStore for record 5: count 36 followed by GameData.items[0..35], each 86
   * bytes, for 1 + 36 * 86 = 3097 bytes.
   */
  private void initItemStore() {
    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = new byte[itemStoreRecordSize * 36 + 1];
      buf[0] = 36;

      // Use Item Table
      for (int i = 0; i < 36; i++) {
        byte[] item = serializeItem(GameData.items[i]);
        System.arraycopy(item, 0, buf, 1 + i * itemStoreRecordSize, itemStoreRecordSize);
      }
      rs.setRecord(itemRecordId, buf, 0, itemStoreRecordSize * 36 + 1);
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("BuyItemInit() error: " + dbStoreName);
    }
  }

  /**
   * The bytes come from the shared userStats fields level, optionLevel, volume and vibration,
   * written at offsets 0, 4, 8 and 12.
   */
  private byte[] serializeStats(CameraState stats) {
    byte[] buf = new byte[infoRecordSize];
    int i = 0;
    writeInt(buf, i, userStats.level);
    i += 4;
    writeInt(buf, i, userStats.optionLevel);
    i += 4;
    writeInt(buf, i, userStats.volume);
    i += 4;
    writeInt(buf, i, userStats.vibration);
    return buf;
  }

  /**
   * Layout: type at byte 0, fifteen ints in bytes 1 to 60, name in bytes 61 to 81, iconIndex in
   * bytes 82 to 85, filling all 86 bytes. deserializeItem reads the same offsets, so a field added
   * here must be added there at the same position.
   */
  private byte[] serializeItem(DialogState item) {
    byte[] buf = new byte[itemStoreRecordSize];
    int i = 0;

    char[] cc = new char[1];
    cc[0] = item.type;
    // Only one byte is reserved for the type, so the char must encode to a single byte in the
    // default charset; any extra bytes would be overwritten by the id written next.
    writeChars(buf, i, cc);
    ++i;
    writeInt(buf, i, item.id);
    i += 4;
    writeInt(buf, i, item.grade);
    i += 4;
    writeInt(buf, i, item.starter);
    i += 4;
    writeInt(buf, i, item.hpBonus);
    i += 4;
    writeInt(buf, i, item.defenseBonus);
    i += 4;
    writeInt(buf, i, item.attackBonus);
    i += 4;
    writeInt(buf, i, item.rangeBonus);
    i += 4;
    writeInt(buf, i, item.speedBonus);
    i += 4;
    writeInt(buf, i, item.staminaBonus);
    i += 4;
    writeInt(buf, i, item.evasionBonus);
    i += 4;
    writeInt(buf, i, item.power);
    i += 4;
    writeInt(buf, i, item.tier);
    i += 4;
    writeInt(buf, i, item.price);
    i += 4;
    writeInt(buf, i, item.charType);
    i += 4;
    writeInt(buf, i, item.equipped);
    i += 4;
    // If the name is null or encodes to 21 bytes or more, writeString writes nothing and these
    // bytes stay zero, so the name later reads back as the text "null".
    writeString(buf, i, 21, item.name);
    i += 21;
    writeInt(buf, i, item.iconIndex);

    return buf;
  }

  /**
   * Fills the shared userStats in place and returns that same object. A one-byte record throws on
   * the first read, leaving userStats unchanged.
   */
  private CameraState deserializeStats(byte[] buf) {
    int i = 0;
    userStats.level = readInt(buf, i);
    i += 4;
    userStats.optionLevel = readInt(buf, i);
    i += 4;
    userStats.volume = readInt(buf, i);
    i += 4;
    userStats.vibration = readInt(buf, i);
    return userStats;
  }

  /**
   * Reverse of serializeItem with identical offsets; the type byte is decoded with the platform
   * default charset, which is the charset writeChars uses to encode it.
   */
  private DialogState deserializeItem(byte[] buf) {
    DialogState item = new DialogState();
    int i = 0;
    char[] cc = new char[1];
    cc = bytesToChars(buf, i, 1);
    item.type = cc[0];
    ++i;
    item.id = readInt(buf, i);
    i += 4;
    item.grade = readInt(buf, i);
    i += 4;
    item.starter = readInt(buf, i);
    i += 4;
    item.hpBonus = readInt(buf, i);
    i += 4;
    item.defenseBonus = readInt(buf, i);
    i += 4;
    item.attackBonus = readInt(buf, i);
    i += 4;
    item.rangeBonus = readInt(buf, i);
    i += 4;
    item.speedBonus = readInt(buf, i);
    i += 4;
    item.staminaBonus = readInt(buf, i);
    i += 4;
    item.evasionBonus = readInt(buf, i);
    i += 4;
    item.power = readInt(buf, i);
    i += 4;
    item.tier = readInt(buf, i);
    i += 4;
    item.price = readInt(buf, i);
    i += 4;
    item.charType = readInt(buf, i);
    i += 4;
    item.equipped = readInt(buf, i);
    i += 4;
    item.name = readString(buf, i, 21);
    i += 21;
    item.iconIndex = readInt(buf, i);
    return item;
  }

  /**
   * Reverse of serializeChar: 22 ints in bytes 0 to 87, name in 88 to 108, nickname in 109 to 121,
   * then seven ints ending at byte 149. It always builds a new object, and a slot with no
   * terminator gives the text "null" rather than an exception.
   */
  private SpriteData deserializeChar(byte[] buf) {
    SpriteData ch = new SpriteData();

    int i = 0;
    ch.id = readInt(buf, i);
    i += 4;
    ch.attack = readInt(buf, i);
    i += 4;
    ch.defense = readInt(buf, i);
    i += 4;
    ch.speed = readInt(buf, i);
    i += 4;
    ch.accuracy = readInt(buf, i);
    i += 4;
    ch.maxHp = readInt(buf, i);
    i += 4;
    ch.maxStamina = readInt(buf, i);
    i += 4;
    ch.exp = readInt(buf, i);
    i += 4;
    ch.battles = readInt(buf, i);
    i += 4;
    ch.hp = readInt(buf, i);
    i += 4;
    ch.stamina = readInt(buf, i);
    i += 4;
    ch.level = readInt(buf, i);
    i += 4;
    ch.classCode = readInt(buf, i);
    i += 4;
    ch.wins = readInt(buf, i);
    i += 4;
    ch.evasion = readInt(buf, i);
    i += 4;
    ch.critical = readInt(buf, i);
    i += 4;
    ch.charges = readInt(buf, i);
    i += 4;
    ch.maxCharges = readInt(buf, i);
    i += 4;
    ch.moveRange = readInt(buf, i);
    i += 4;
    ch.price = readInt(buf, i);
    i += 4;
    ch.losses = readInt(buf, i);
    i += 4;
    ch.owned = readInt(buf, i);
    i += 4;
    ch.name = readString(buf, i, 21);
    i += 21;
    ch.nickname = readString(buf, i, 13);
    i += 13;
    ch.weaponId = readInt(buf, i);
    i += 4;
    ch.armorId = readInt(buf, i);
    i += 4;
    ch.accessoryId = readInt(buf, i);
    i += 4;
    ch.maskId = readInt(buf, i);
    i += 4;
    ch.statusEffect = readInt(buf, i);
    i += 4;
    ch.statusTurns = readInt(buf, i);
    i += 4;
    ch.shieldId = readInt(buf, i);

    return ch;
  }

  /**
   * Mirror of serializeUserInfo: three ints, the cleared flag as one byte at offset 12, sixteen
   * ints from 13 to 76, the arrays records, flags, slots and rewards, then seven ints. The array
   * lengths come from the new WorldState, so they must equal the lengths in use when the bytes
   * were written.
   */
  private WorldState deserializeUserInfo(byte[] buf) {
    WorldState info = new WorldState();

    int i = 0;
    info.score = readInt(buf, i);
    i += 4;
    info.playTime = readInt(buf, i);
    i += 4;
    info.stage = readInt(buf, i);
    i += 4;
    // A single byte, so every later int sits at an odd offset; readBoolean turns any byte other
    // than 0 or 1 into false.
    info.cleared = readBoolean(buf, i);
    i += 1;
    info.currentChar = readInt(buf, i);
    i += 4;
    info.battleCount = readInt(buf, i);
    i += 4;
    info.winCount = readInt(buf, i);
    i += 4;
    info.lives = readInt(buf, i);
    i += 4;
    info.loseCount = readInt(buf, i);
    i += 4;
    info.drawCount = readInt(buf, i);
    i += 4;
    info.maxCombo = readInt(buf, i);
    i += 4;
    info.totalDamage = readInt(buf, i);
    i += 4;
    info.totalKills = readInt(buf, i);
    i += 4;
    info.itemCount = readInt(buf, i);
    i += 4;
    info.charCount = readInt(buf, i);
    i += 4;
    info.rank = readInt(buf, i);
    i += 4;
    info.gold = readInt(buf, i);
    i += 4;
    info.points = readInt(buf, i);
    i += 4;
    info.energy = readInt(buf, i);
    i += 4;

    int len = info.records.length;
    for (int n = 0; n < len; n++) {
      info.records[n] = readInt(buf, i);
      i += 4;
    }

    len = info.flags.length;
    for (int n = 0; n < len; n++) {
      info.flags[n] = readInt(buf, i);
      i += 4;
    }

    len = info.slots.length;
    for (int n = 0; n < len; n++) {
      info.slots[n] = readInt(buf, i);
      i += 4;
    }

    len = info.rewards.length;
    for (int n = 0; n < len; n++) {
      info.rewards[n] = readInt(buf, i);
      i += 4;
    }

    info.tutorialStep = readInt(buf, i);
    i += 4;
    info.eventIndex = readInt(buf, i);
    i += 4;
    info.missionId = readInt(buf, i);
    i += 4;
    info.missionProgress = readInt(buf, i);
    i += 4;
    info.dailyCount = readInt(buf, i);
    i += 4;
    info.bonusCount = readInt(buf, i);
    i += 4;
    info.saveVersion = readInt(buf, i);
    i += 4;

    return info;
  }

  /**
   * Byte order matches deserializeChar exactly. The name holds at most 20 UTF-8 bytes and the
   * nickname at most 12, since the last byte of each field is needed for the terminator; longer
   * text is not written and the zeros left there decode as "null".
   */
  private byte[] serializeChar(SpriteData ch) {
    byte[] buf = new byte[charStoreRecordSize];
    int i = 0;

    writeInt(buf, i, ch.id);
    i += 4;
    writeInt(buf, i, ch.attack);
    i += 4;
    writeInt(buf, i, ch.defense);
    i += 4;
    writeInt(buf, i, ch.speed);
    i += 4;
    writeInt(buf, i, ch.accuracy);
    i += 4;
    writeInt(buf, i, ch.maxHp);
    i += 4;
    writeInt(buf, i, ch.maxStamina);
    i += 4;
    writeInt(buf, i, ch.exp);
    i += 4;
    writeInt(buf, i, ch.battles);
    i += 4;
    writeInt(buf, i, ch.hp);
    i += 4;
    writeInt(buf, i, ch.stamina);
    i += 4;
    writeInt(buf, i, ch.level);
    i += 4;
    writeInt(buf, i, ch.classCode);
    i += 4;
    writeInt(buf, i, ch.wins);
    i += 4;
    writeInt(buf, i, ch.evasion);
    i += 4;
    writeInt(buf, i, ch.critical);
    i += 4;
    writeInt(buf, i, ch.charges);
    i += 4;
    writeInt(buf, i, ch.maxCharges);
    i += 4;
    writeInt(buf, i, ch.moveRange);
    i += 4;
    writeInt(buf, i, ch.price);
    i += 4;
    writeInt(buf, i, ch.losses);
    i += 4;
    writeInt(buf, i, ch.owned);
    i += 4;
    writeString(buf, i, 21, ch.name);
    i += 21;
    writeString(buf, i, 13, ch.nickname);
    i += 13;
    writeInt(buf, i, ch.weaponId);
    i += 4;
    writeInt(buf, i, ch.armorId);
    i += 4;
    writeInt(buf, i, ch.accessoryId);
    i += 4;
    writeInt(buf, i, ch.maskId);
    i += 4;
    writeInt(buf, i, ch.statusEffect);
    i += 4;
    writeInt(buf, i, ch.statusTurns);
    i += 4;
    writeInt(buf, i, ch.shieldId);

    return buf;
  }

  /**
   * Fills a fresh 221-byte array with offsets mirroring deserializeUserInfo; when the four arrays
   * hold fewer than 30 ints, the bytes after the final int stay zero.
   */
  private byte[] serializeUserInfo(WorldState info) {
    byte[] buf = new byte[userInfoRecordSize];
    int i = 0;

    writeInt(buf, i, info.score);
    i += 4;
    writeInt(buf, i, info.playTime);
    i += 4;
    writeInt(buf, i, info.stage);
    i += 4;
    writeBoolean(buf, i, info.cleared);
    i += 1;
    writeInt(buf, i, info.currentChar);
    i += 4;
    writeInt(buf, i, info.battleCount);
    i += 4;
    writeInt(buf, i, info.winCount);
    i += 4;
    writeInt(buf, i, info.lives);
    i += 4;
    writeInt(buf, i, info.loseCount);
    i += 4;
    writeInt(buf, i, info.drawCount);
    i += 4;
    writeInt(buf, i, info.maxCombo);
    i += 4;
    writeInt(buf, i, info.totalDamage);
    i += 4;
    writeInt(buf, i, info.totalKills);
    i += 4;
    writeInt(buf, i, info.itemCount);
    i += 4;
    writeInt(buf, i, info.charCount);
    i += 4;
    writeInt(buf, i, info.rank);
    i += 4;
    writeInt(buf, i, info.gold);
    i += 4;
    writeInt(buf, i, info.points);
    i += 4;
    writeInt(buf, i, info.energy);
    i += 4;

    int len = info.records.length;
    for (int n = 0; n < len; n++) {
      writeInt(buf, i, info.records[n]);
      i += 4;
    }

    len = info.flags.length;
    for (int n = 0; n < len; n++) {
      writeInt(buf, i, info.flags[n]);
      i += 4;
    }

    len = info.slots.length;
    for (int n = 0; n < len; n++) {
      writeInt(buf, i, info.slots[n]);
      i += 4;
    }

    len = info.rewards.length;
    for (int n = 0; n < len; n++) {
      writeInt(buf, i, info.rewards[n]);
      i += 4;
    }

    writeInt(buf, i, info.tutorialStep);
    i += 4;
    writeInt(buf, i, info.eventIndex);
    i += 4;
    writeInt(buf, i, info.missionId);
    i += 4;
    writeInt(buf, i, info.missionProgress);
    i += 4;
    writeInt(buf, i, info.dailyCount);
    i += 4;
    writeInt(buf, i, info.bonusCount);
    i += 4;
    writeInt(buf, i, info.saveVersion);
    i += 4;

    return buf;
  }

  public void noop() {}

  /**
   * Runs one stage of building a new save. Case 0 must come first: every later case opens db.dat
   * without creating it and calls setRecord on an existing id, so out of order they fail and only
   * print. Values outside 0 to 4 do nothing.
   */
  void runInit(int n) {
    switch (n) {
      case 0:
        formatDb();
        initUserInfo();
        break;
      case 1:
        initUserCharStore();
        break;
      case 2:
        initUserItems();
        break;
      case 3:
        initCharStore();
        break;
      case 4:
        initItemStore();
        break;
    }
  }

  /**
   * Opens config.dat, creating it if needed, and appends a one-byte record. On a new store that
   * record gets id 1, the id saveConfig and loadConfig use; calling it again on an existing store
   * adds another record rather than replacing record 1.
   */
  public void createConfig() {
    try {
      RecordStore rs = RecordStore.openRecordStore(configStoreName, true);
      byte[] buf = new byte[1];
      buf[0] = 0;
      rs.addRecord(buf, 0, 1);
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("FormatConfig(): " + configStoreName);
    }
  }

  /**
   * Brings db.dat to five one-byte records, each a zero count. A store with no records gets them
   * by addRecord, which on a new store yields ids 1 to 5; a store with exactly five has each reset
   * in place; any other count is left untouched apart from a printed message.
   */
  private void formatDb() {
    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, true);
      int numRecords = rs.getNumRecords();
      byte[] buf = new byte[1];

      if (numRecords == 0) {
        for (int i = 0; i < 5; i++) {
          rs.addRecord(buf, 0, 1);
        }
      } else if (numRecords == 5) {
        for (int i = 0; i < 5; i++) {
          rs.setRecord(i + 1, buf, 0, 1);
        }
      } else {
        System.out.println("Format DB Error!");
      }

      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("FormatDBFile() error: " + dbStoreName);
    }
  }

  /**
   * Only 1 and 0 are valid; any other byte prints a message and reads as false.
   */
  public static boolean readBoolean(byte[] stream, int offset) {
    byte b = stream[offset];
    if (b == 1) return true;
    else if (b == 0) return false;
    System.out.println("GetBoolean Error: Invalid Value");
    return false;
  }

  /**
   * Big-endian, the same order as writeInt: 300 gives {0, 0, 1, 44}. The top byte uses a signed
   * shift, but the cast to byte keeps only the low eight bits, so -1 gives four bytes of -1.
   */
  public static byte[] intToBytes(int value) {
    byte[] bytes = new byte[4];

    bytes[3] = (byte) (value & 0xFF);
    bytes[2] = (byte) ((value & 0xFF00) >> 8);
    bytes[1] = (byte) ((value & 0xFF0000) >> 16);
    bytes[0] = (byte) ((value & 0xFF000000) >> 24);

    return bytes;
  }

  /**
   * Decodes len bytes from offset with the platform default charset, so the number of chars
   * returned can differ from len for multi-byte text; deserializeItem passes len 1 and uses char
   * 0.
   */
  public static char[] bytesToChars(byte[] stream, int offset, int len) {
    byte[] buf = new byte[len];
    for (int i = 0; i < len; i++) {
      buf[i] = stream[offset + i];
    }

    String str = new String(buf);
    return str.toCharArray();
  }

  /**
   * Scans every slot of the store item table and copies into matchingItems each entry whose type
   * equals typecode, whose starter field is not 1 and whose id is not 27, then sets matchCount to
   * how many were copied. The result lives in those static fields; the method returns null on
   * every path.
   */
  public DialogState findItemsByType(char typecode) {
    DialogState item = null;

    if (Renderer.isDisabled()) return null;

    int idx = 0;
    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = rs.getRecord(itemRecordId);
      int itemNum = buf[0];
      byte[] itemBin = new byte[itemStoreRecordSize];

      // Each slot starts at 1 + i * 86, past the count byte; slot 2, for example, begins at byte
      // 173.
      for (int i = 0; i < itemNum; i++) {
        System.arraycopy(buf, 1 + i * itemStoreRecordSize, itemBin, 0, itemStoreRecordSize);
        item = deserializeItem(itemBin);

        if ((item.type == typecode)
            && (item.starter != 1)
            && (item.id != 27))
        matchingItems[idx++] = item;
      }
      // Set only after the loop finishes, so if reading fails matchCount keeps its earlier value.
      matchCount = idx;
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("GetDBCmdFromItem()" + e);
    }
    return null;
  }

  /**
   * Returns true only when record 1 of config.dat was read and decoded. A missing store, or the
   * one-byte record createConfig adds before any saveConfig, lands in the catch, which closes the
   * store if it was opened and returns false.
   */
  public boolean loadConfig() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(configStoreName, false);
      byte[] buf = rs.getRecord(1);
      // deserializeStats returns the shared userStats itself, so this assignment keeps the same
      // object.
      userStats = deserializeStats(buf);
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("file open error: " + configStoreName);
      try {
        if (rs != null) rs.closeRecordStore();
      } catch (Exception closeError) {
      }
      return false;
    }
    return true;
  }

  /**
   * Decodes every slot of the store character table (record 4) into GameData.characters at the
   * same index. Unlike loadTotalCharacters it does not update the game's character count, and
   * array slots beyond the stored count keep their earlier contents.
   */
  public void loadCharStore() {
    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = rs.getRecord(charRecordId);
      int itemNum = buf[0];

      byte[] itemBin = new byte[charStoreRecordSize];
      for (int i = 0; i < itemNum; i++) {
        System.arraycopy(buf, 1 + i * charStoreRecordSize, itemBin, 0, charStoreRecordSize);
        GameData.characters[i] = deserializeChar(itemBin);
      }
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("GetDBStoreChar()" + e);
    }
  }

  /**
   * Linear search of the store item table by id. It returns the first match, or null when none
   * matches, when reading fails, or when Renderer.isDisabled() is true.
   */
  public DialogState findStoreItem(int id) {
    DialogState item = null;
    if (Renderer.isDisabled()) return null;

    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = rs.getRecord(itemRecordId); // Store Items Table
      int itemNum = buf[0];

      byte[] itemBin = new byte[itemStoreRecordSize];
      for (int i = 0; i < itemNum; i++) {
        System.arraycopy(buf, 1 + i * itemStoreRecordSize, itemBin, 0, itemStoreRecordSize);
        item = deserializeItem(itemBin);

        if (item.id == id) {
          rs.closeRecordStore();
          return item;
        }
      }
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("GetDBStoreItem()" + e);
    }
    return null;
  }

  /**
   * Linear search of the user character table (record 2), not the store table, returning the first
   * character whose id matches or null.
   */
  public SpriteData findCharById(int id) {
    SpriteData ch = null;

    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = rs.getRecord(userCharRecordId); // User Chars Table
      int itemNum = buf[0];

      byte[] itemBin = new byte[userCharRecordSize];
      for (int i = 0; i < itemNum; i++) {
        System.arraycopy(buf, 1 + i * userCharRecordSize, itemBin, 0, userCharRecordSize);
        ch = deserializeChar(itemBin);

        if (ch.id == id) {
          rs.closeRecordStore();
          return ch;
        }
      }
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("GetDBUserCharacter()" + e);
    }
    return null;
  }

  /**
   * Skips the count byte and decodes the single user info slot into a new object that replaces the
   * shared userInfo. deserializeUserInfo never returns null, so the result is true whenever no
   * exception occurs; a record shorter than 222 bytes throws in arraycopy and gives false.
   */
  public boolean loadUserInfo() {
    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = rs.getRecord(userInfoRecordId);
      byte[] stream = new byte[userInfoRecordSize];
      System.arraycopy(buf, 1, stream, 0, userInfoRecordSize);
      userInfo = deserializeUserInfo(stream);
      rs.closeRecordStore();
      if (userInfo != null) return true;
      else return false;
    } catch (Exception e) {
      System.out.println("GetDBUserInfo()" + e);
      return false;
    }
  }

  /**
   * Same linear search as findStoreItem, over the user item table (record 3) and without the
   * Renderer check.
   */
  public DialogState findUserItem(int id) {
    DialogState item = null;

    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = rs.getRecord(userItemRecordId);
      int itemNum = buf[0];

      byte[] itemBin = new byte[userItemSize];
      for (int i = 0; i < itemNum; i++) {
        System.arraycopy(buf, 1 + i * userItemSize, itemBin, 0, userItemSize);
        item = deserializeItem(itemBin);
        if (item.id == id) {
          rs.closeRecordStore();
          return item;
        }
      }
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("GetDBUserItem()" + e);
    }
    return null;
  }

  /**
   * Collects characters with hp above zero, excluding the given id, into GameData.characters.
   * The number collected is passed to setCharCount. Slots beyond that count keep earlier
   * contents.
   */
  public void loadLiveCharacters(int id) {
    SpriteData ch = null;
    int i = 0;

    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = rs.getRecord(userCharRecordId); // User Chars Table
      byte itemNum = buf[0];

      byte[] itemBin = new byte[userCharRecordSize];
      for (int n = 0; n < itemNum; n++) {
        System.arraycopy(buf, 1 + n * userCharRecordSize, itemBin, 0, userCharRecordSize);
        ch = deserializeChar(itemBin);
        // Example: stored characters with ids 1, 2, 3 and hp 10, 0, 5, called with id 3, fill only
        // slot 0 with character 1 and pass count 1.
        if (ch.hp > 0 && ch.id != id) {
          GameData.characters[i++] = ch;
        }
      }
      // Reached only when the whole table was read; on an exception the game's count is not
      // updated.
      canvas.getGame().setCharCount(i);
      ch = null;
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("GetDBUserLiveChar()" + e);
    }
  }

  /**
   * Copies every user character into GameData.characters at the same index, with no filtering.
   */
  public void loadTotalCharacters() {
    SpriteData ch = null;

    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = rs.getRecord(userCharRecordId);
      int itemNum = buf[0];

      byte[] itemBin = new byte[userCharRecordSize];
      for (int i = 0; i < itemNum; i++) {
        System.arraycopy(buf, 1 + i * userCharRecordSize, itemBin, 0, userCharRecordSize);
        ch = deserializeChar(itemBin);
        GameData.characters[i] = ch;
      }
      // The count passed equals the number of slots just written, whereas loadLiveCharacters
      // passes only its filtered count.
      canvas.getGame().setCharCount(itemNum);
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("GetDBUserTotalChar()" + e);
    }
  }

  /**
   * Serializes GameData.items[0], the one item initUserItems gives a new save.
   */
  private byte[] serializeFirstItem() {
    return serializeItem(GameData.items[0]);
  }

  /**
   * Serializes one of the six templates, so idx must be 0 to 5.
   */
  private byte[] serializeCharTemplate(int idx) {
    return serializeChar(charTemplates[idx]);
  }

  /**
   * Resets the shared userInfo in place to starting values, then serializes it, so the stored
   * record and the in-memory object end up with the same defaults. Every field serializeUserInfo
   * writes is set here; most start at zero, while stage starts at 1, lives at 3 and energy at
   * 3000.
   */
  private byte[] defaultUserInfoBytes() {
    userInfo.score = 0;
    userInfo.playTime = 0;
    userInfo.stage = 1;
    userInfo.currentChar = 0;
    userInfo.battleCount = 0;

    int len = userInfo.flags.length;
    for (int n = 0; n < len; n++) {
      userInfo.flags[n] = 0;
    }

    // The starting gold depends on MainCanvas.richStart: 500000 when it is set, otherwise 5000.
    if (MainCanvas.richStart) userInfo.gold = 500000;
    else userInfo.gold = 5000;

    userInfo.lives = 3;
    userInfo.winCount = 0;
    userInfo.loseCount = 0;
    userInfo.cleared = false;
    userInfo.drawCount = 0;
    userInfo.maxCombo = 0;
    userInfo.totalDamage = 0;
    userInfo.totalKills = 0;
    userInfo.itemCount = 0;
    userInfo.charCount = 0;
    userInfo.rank = 0;

    len = userInfo.slots.length;
    for (int n = 0; n < len; n++) {
      userInfo.slots[n] = 0;
    }

    len = userInfo.rewards.length;
    for (int n = 0; n < len; n++) {
      userInfo.rewards[n] = 0;
    }

    userInfo.points = 0;
    userInfo.energy = 3000;

    len = userInfo.records.length;
    for (int n = 0; n < len; n++) {
      userInfo.records[n] = 0;
    }

    userInfo.tutorialStep = 0;
    userInfo.eventIndex = 0;
    userInfo.missionId = 0;
    userInfo.missionProgress = 0;
    userInfo.dailyCount = 0;
    userInfo.bonusCount = 0;
    userInfo.saveVersion = 0;

    return serializeUserInfo(userInfo);
  }

  /**
   * Big-endian 16-bit read without sign: bytes {-1, -2} give 65534, where readShort gives -2.
   */
  public static int readUnsignedShort(byte[] stream, int offset) {
    return (stream[0 + offset] & 0xff) << 8 | (stream[1 + offset] & 0xff);
  }

  /**
   * Masks each byte with 0xff before shifting so a negative byte does not sign-extend into the
   * higher bits; {0, 0, 1, 44} gives 300, the inverse of writeInt.
   */
  public static int readInt(byte[] stream, int offset) {
    return (stream[0 + offset] & 0xff) << 24
        | (stream[1 + offset] & 0xff) << 16
        | (stream[2 + offset] & 0xff) << 8
        | (stream[3 + offset] & 0xff);
  }

  /**
   * Same bytes as readUnsignedShort, but the cast to short restores the sign.
   */
  public static short readShort(byte[] stream, int offset) {
    return (short) ((stream[0 + offset] & 0xff) << 8 | (stream[1 + offset] & 0xff));
  }

  /**
   * Returns the UTF-8 text before the first backtick within len bytes. When no backtick appears in
   * the slot, as in a zero-filled one, or the stream is null, it prints a message and returns the
   * four-letter text "null", never a null reference.
   */
  private String readString(byte[] stream, int offset, int len) {
    int i = 0;
    for (; i < len; i++) {
      if (stream == null) {
        break;
      } else if (stream[offset + i] == terminatorChar) {
        byte[] buf = new byte[i];
        System.arraycopy(stream, offset, buf, 0, i);
        try {
          return new String(buf, "UTF-8");
        } catch (Exception e) {
          System.out.println("getString() Encode Error!");
          return "null";
        }
      }
    }
    System.out.println("getString() Parse Error!");
    return "null";
  }

  /**
   * Maps a signed byte to 0 to 255: -1 becomes 255 and 100 stays 100.
   */
  public static int toUnsigned(byte value) {
    return (value < 0) ? value + 256 : value;
  }

  /**
   * Stores true as 1 and false as 0, the only values readBoolean accepts.
   */
  public static void writeBoolean(byte[] stream, int offset, boolean value) {
    if (value) stream[offset] = 1;
    else stream[offset] = 0;
  }

  /**
   * Writes the UTF-8 bytes of value followed by a backtick, so the text may use at most len - 1
   * bytes: with len 21, a 20-byte name fits and a 21-byte one does not. When the value is null,
   * too long or cannot be encoded, nothing is written and it returns false; callers here ignore
   * the result, so the slot keeps its bytes, zeros in a fresh buffer.
   */
  private boolean writeString(byte[] stream, int offset, int len, String value) {
    byte[] buf = new byte[len];

    if (value != null) {
      try {
        buf = value.getBytes("UTF-8");
        if (buf.length >= len) {
          System.out.println("getBytes() Parse Error!");
          return false;
        }
        System.arraycopy(buf, 0, stream, offset, buf.length);
        stream[offset + buf.length] = terminatorChar;
        return true;
      } catch (Exception e) {
        System.out.println("EncodingError");
        return false;
      }
    }
    System.out.println("getBytes() Parse Error!");
    return false;
  }

  /**
   * Encodes with the platform default charset and writes every resulting byte, with no limit tied
   * to the slot size.
   */
  public static void writeChars(byte[] stream, int offset, char[] value) {
    String s = new String(value);
    byte[] buf = s.getBytes();
    int len = buf.length;

    for (int i = 0; i < len; i++) {
      stream[offset + i] = buf[i];
    }
  }

  /**
   * Big-endian low 16 bits: 300 is written as {1, 44}, and higher bits are dropped.
   */
  public static void writeShort(byte[] stream, int offset, int value) {
    stream[0 + offset] = (byte) ((value & 0xFF00) >> 8);
    stream[1 + offset] = (byte) (value & 0xFF);
  }

  /**
   * Big-endian into offset to offset + 3; -2, for example, is written as {-1, -1, -1, -2}.
   */
  public static void writeInt(byte[] stream, int offset, int value) {
    stream[0 + offset] = (byte) ((value & 0xFF000000) >> 24);
    stream[1 + offset] = (byte) ((value & 0xFF0000) >> 16);
    stream[2 + offset] = (byte) ((value & 0xFF00) >> 8);
    stream[3 + offset] = (byte) (value & 0xFF);
  }

  /**
   * Overwrites record 1 of config.dat with the 16 bytes from serializeStats. It opens without
   * creating, so createConfig must have run at least once; otherwise the error is only printed.
   */
  public void saveConfig() {
    // Save Config Changes
    try {
      RecordStore rs = RecordStore.openRecordStore(configStoreName, false);
      byte[] buf = serializeStats(userStats);
      rs.setRecord(1, buf, 0, infoRecordSize);
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("SetDBConfig: " + configStoreName);
    }
  }

  /**
   * Upsert by id into the user item table (record 3). If a stored slot has the same id, that slot
   * is overwritten and the record rewritten at its current count; otherwise the count byte goes up
   * by one and the item is appended after the last slot. Nothing happens when
   * Renderer.isDisabled() is true.
   */
  public void updateUserItemRecord(DialogState item) {
    if (Renderer.isDisabled()) return;

    // Add item record
    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = rs.getRecord(userItemRecordId); // User Items Table
      // The count is a single signed byte, so counts up to 127 read back as stored.
      byte itemNum = buf[0];
      boolean update = false;

      byte[] itemBuf = new byte[userItemSize];
      for (int i = 0; i < itemNum; i++) {
        System.arraycopy(buf, 1 + i * userItemSize, itemBuf, 0, userItemSize);
        DialogState bi = deserializeItem(itemBuf);

        // Only the first slot with this id is replaced.
        if (bi.id == item.id) {
          byte[] itembuf = serializeItem(item);
          System.arraycopy(itembuf, 0, buf, 1 + i * userItemSize, userItemSize);
          rs.setRecord(userItemRecordId, buf, 0, userItemSize * itemNum + 1);
          rs.closeRecordStore();
          update = true;
          break;
        }
      }

      // Add new record
      if (!update) {
        // Example on a fresh record {0}: the count becomes 1, the buffer grows from 1 to 87 bytes,
        // the item lands at 87 - 86 = 1, and 1 * 86 + 1 = 87 bytes are stored. Appending at
        // buf.length minus one slot relies on the record being exactly count * size + 1 bytes
        // long.
        buf[0] = (byte) (itemNum + 1);
        byte[] tmp = new byte[buf.length + userItemSize];
        System.arraycopy(buf, 0, tmp, 0, buf.length);
        buf = tmp;
        byte[] itembuf = serializeItem(item);
        System.arraycopy(itembuf, 0, buf, buf.length - userItemSize, userItemSize);
        rs.setRecord(userItemRecordId, buf, 0, (itemNum + 1) * userItemSize + 1);
        rs.closeRecordStore();
      }
    } catch (Exception e) {
      System.out.println("SetDBItemInfo(): " + dbStoreName);
    }
  }

  /**
   * Upsert by id into the store character table (record 4). It follows the same rules as
   * updateUserItemRecord.
   */
  void updateCharRecord(SpriteData ch) {
    // Add character record
    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = rs.getRecord(charRecordId); // Store Chars Table
      byte itemNum = buf[0];
      boolean update = false;

      byte[] itemBuf = new byte[charStoreRecordSize];
      for (int i = 0; i < itemNum; i++) {
        System.arraycopy(buf, 1 + i * charStoreRecordSize, itemBuf, 0, charStoreRecordSize);
        SpriteData tmp = deserializeChar(itemBuf);
        if (tmp.id == ch.id) {
          byte[] chbuf = serializeChar(ch);
          System.arraycopy(chbuf, 0, buf, 1 + i * charStoreRecordSize, charStoreRecordSize);
          rs.setRecord(charRecordId, buf, 0, charStoreRecordSize * itemNum + 1);
          rs.closeRecordStore();
          update = true;
          break;
        }
      }

      // Add new record
      if (!update) {
        // Same append as updateUserItemRecord with 150-byte slots: from the six initial entries,
        // 901 bytes grow to 1051.
        buf[0] = (byte) (itemNum + 1);
        byte[] tmp = new byte[buf.length + charStoreRecordSize];
        System.arraycopy(buf, 0, tmp, 0, buf.length);
        buf = tmp;
        byte[] itembuf = serializeChar(ch);
        System.arraycopy(itembuf, 0, buf, buf.length - charStoreRecordSize, charStoreRecordSize);
        rs.setRecord(charRecordId, buf, 0, (itemNum + 1) * charStoreRecordSize + 1);
        rs.closeRecordStore();
      }
    } catch (Exception e) {
      System.out.println("SetDBStoreCharUpdate() " + dbStoreName);
    }
  }

  /**
   * Upsert by id into the store item table (record 5). It follows the same rules as
   * updateUserItemRecord.
   */
  void updateItemRecord(DialogState item) {
    // Add item record
    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = rs.getRecord(itemRecordId); // Store Items Table
      byte itemNum = buf[0];
      boolean update = false;

      byte[] itemBuf = new byte[itemStoreRecordSize];
      for (int i = 0; i < itemNum; i++) {
        System.arraycopy(buf, 1 + i * itemStoreRecordSize, itemBuf, 0, itemStoreRecordSize);
        DialogState tmp = deserializeItem(itemBuf);

        if (tmp.id == item.id) {
          byte[] itembuf = serializeItem(item);
          System.arraycopy(itembuf, 0, buf, 1 + i * itemStoreRecordSize, itemStoreRecordSize);
          rs.setRecord(itemRecordId, buf, 0, itemStoreRecordSize * itemNum + 1);
          rs.closeRecordStore();
          update = true;
          break;
        }
      }

      // Add new record
      if (!update) {
        // From the 36 items initItemStore writes, the record grows from 3097 to 3183 bytes and the
        // count byte becomes 37.
        buf[0] = (byte) (itemNum + 1);
        byte[] tmp = new byte[buf.length + itemStoreRecordSize];
        System.arraycopy(buf, 0, tmp, 0, buf.length);
        buf = tmp;
        byte[] itembuf = serializeItem(item);
        System.arraycopy(itembuf, 0, buf, buf.length - itemStoreRecordSize, itemStoreRecordSize);
        rs.setRecord(itemRecordId, buf, 0, (itemNum + 1) * itemStoreRecordSize + 1);
        rs.closeRecordStore();
      }
    } catch (Exception e) {
      System.out.println("SetDBStoreItemUpdate() " + dbStoreName);
    }
  }

  /**
   * Upsert by id into the user character table (record 2). It follows the same rules as
   * updateUserItemRecord.
   */
  public void updateUserCharRecord(SpriteData ch) {
    // Add character record
    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = rs.getRecord(userCharRecordId); // User Chars Table
      byte itemNum = buf[0];
      boolean update = false;

      byte[] itemBuf = new byte[userCharRecordSize];
      for (int i = 0; i < itemNum; i++) {
        System.arraycopy(buf, 1 + i * userCharRecordSize, itemBuf, 0, userCharRecordSize);
        SpriteData tmp = deserializeChar(itemBuf);

        if (tmp.id == ch.id) {
          byte[] chbuf = serializeChar(ch);
          System.arraycopy(chbuf, 0, buf, 1 + i * userCharRecordSize, userCharRecordSize);
          rs.setRecord(userCharRecordId, buf, 0, userCharRecordSize * itemNum + 1);
          rs.closeRecordStore();
          update = true;
          break;
        }
      }

      // Add new record
      if (!update) {
        // From the three starting characters, 451 bytes grow to 601 and the new character takes
        // slot 3 at byte 451.
        buf[0] = (byte) (itemNum + 1);
        byte[] tmp = new byte[buf.length + userCharRecordSize];
        System.arraycopy(buf, 0, tmp, 0, buf.length);
        buf = tmp;
        byte[] itembuf = serializeChar(ch);
        System.arraycopy(itembuf, 0, buf, buf.length - userCharRecordSize, userCharRecordSize);
        rs.setRecord(userCharRecordId, buf, 0, (itemNum + 1) * userCharRecordSize + 1);
        rs.closeRecordStore();
      }
    } catch (Exception e) {
      System.out.println("SetDBUserCharInfo(): " + dbStoreName);
    }
  }

  /**
   * Rewrites record 1 as count byte 1 followed by the shared userInfo, 222 bytes in all;
   * loadUserInfo skips that first byte when reading. Nothing happens when Renderer.isDisabled() is
   * true.
   */
  public void saveUserInfo() {
    if (Renderer.isDisabled()) return;

    // Save User Info Changes
    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = new byte[userInfoRecordSize + 1];
      buf[0] = 1;
      byte[] tmp = serializeUserInfo(userInfo);
      System.arraycopy(tmp, 0, buf, 1, userInfoRecordSize);
      rs.setRecord(userInfoRecordId, buf, 0, userInfoRecordSize + 1);
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("SetDBUserInfo: " + dbStoreName);
    }
  }

  /**
   * Fills charTemplates with six SpriteData values and GameData.items[0..35] with DialogState
   * values; the arguments are positional, so their meaning follows the parameter order of those
   * constructors. Names come from Strings.texts indexes 0 to 43, with items 31 to 35 all using
   * index 43. Changes here reach the stores only when runInit cases 1 to 4 run again.
   */
  private void initTemplates() {
    charTemplates[0] =
        new SpriteData(
            1,
            50,
            21,
            30,
            45,
            6,
            90,
            0,
            0,
            6,
            90,
            1,
            1,
            0,
            20,
            5,
            3,
            5,
            2,
            0,
            0,
            1,
            Strings.texts[0],
            Strings.texts[1],
            1,
            0,
            0,
            0,
            0,
            0,
            0);
    charTemplates[1] =
        new SpriteData(
            2,
            30,
            8,
            30,
            55,
            7,
            100,
            0,
            0,
            7,
            100,
            1,
            3,
            0,
            22,
            5,
            3,
            5,
            2,
            18000,
            0,
            1,
            Strings.texts[2],
            Strings.texts[3],
            4,
            0,
            0,
            2,
            0,
            0,
            0);
    charTemplates[2] =
        new SpriteData(
            3,
            38,
            5,
            32,
            50,
            7,
            90,
            0,
            0,
            7,
            90,
            2,
            4,
            0,
            27,
            0,
            3,
            5,
            3,
            15000,
            0,
            1,
            Strings.texts[4],
            Strings.texts[5],
            6,
            0,
            0,
            2,
            0,
            0,
            0);
    charTemplates[3] =
        new SpriteData(
            4,
            30,
            7,
            30,
            55,
            6,
            90,
            0,
            0,
            6,
            90,
            1,
            6,
            0,
            22,
            5,
            4,
            6,
            2,
            16000,
            0,
            0,
            Strings.texts[6],
            Strings.texts[7],
            2,
            0,
            0,
            3,
            0,
            0,
            0);
    charTemplates[4] =
        new SpriteData(
            5,
            30,
            8,
            32,
            55,
            6,
            70,
            0,
            0,
            6,
            70,
            1,
            5,
            0,
            70,
            0,
            5,
            7,
            3,
            17000,
            0,
            0,
            Strings.texts[8],
            Strings.texts[9],
            5,
            0,
            0,
            4,
            0,
            0,
            0);
    charTemplates[5] =
        new SpriteData(
            6,
            18,
            14,
            30,
            55,
            5,
            80,
            0,
            0,
            5,
            80,
            1,
            2,
            0,
            50,
            0,
            4,
            6,
            3,
            18000,
            0,
            0,
            Strings.texts[10],
            Strings.texts[11],
            3,
            0,
            0,
            5,
            0,
            0,
            0);
    GameData.items[0] =
        new DialogState('W', 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, Strings.texts[12], 0);
    GameData.items[1] =
        new DialogState('W', 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 1, Strings.texts[13], 0);
    GameData.items[2] =
        new DialogState('W', 3, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 1, Strings.texts[14], 0);
    GameData.items[3] =
        new DialogState('W', 4, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 1, Strings.texts[15], 0);
    GameData.items[4] =
        new DialogState('W', 5, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 1, Strings.texts[16], 0);
    GameData.items[5] =
        new DialogState('W', 6, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 1, Strings.texts[17], 0);
    GameData.items[6] =
        new DialogState('W', 7, 1, 0, 0, 0, 0, 0, 0, 0, 0, 10, 1, 5300, 1, 0, Strings.texts[18], 1);
    GameData.items[7] =
        new DialogState('W', 8, 2, 0, 0, 0, 0, 0, 0, 0, 0, 15, 2, 8500, 1, 0, Strings.texts[19], 1);
    GameData.items[8] =
        new DialogState('W', 9, 1, 0, 0, 0, 0, 0, 0, 0, 0, 10, 2, 5300, 2, 0, Strings.texts[20], 2);
    GameData.items[9] =
        new DialogState('W', 10, 2, 0, 0, 0, 0, 0, 0, 0, 0, 15, 3, 8500, 2, 0, Strings.texts[21], 2);
    GameData.items[10] =
        new DialogState('W', 11, 1, 0, 0, 0, 0, 0, 0, 0, 0, 10, 2, 5300, 3, 0, Strings.texts[22], 2);
    GameData.items[11] =
        new DialogState('W', 12, 2, 0, 0, 0, 0, 0, 0, 0, 0, 15, 3, 8500, 3, 0, Strings.texts[23], 2);
    GameData.items[12] =
        new DialogState('W', 13, 1, 0, 0, 0, 0, 0, 0, 0, 0, 10, 2, 5350, 6, 0, Strings.texts[24], 5);
    GameData.items[13] =
        new DialogState('W', 14, 2, 0, 0, 0, 0, 0, 0, 0, 0, 20, 3, 8600, 6, 0, Strings.texts[25], 5);
    GameData.items[14] =
        new DialogState('W', 15, 1, 0, 0, 0, 0, 0, 0, 0, 0, 20, 1, 5350, 5, 0, Strings.texts[26], 4);
    GameData.items[15] =
        new DialogState('W', 16, 2, 0, 0, 0, 0, 0, 0, 0, 0, 35, 2, 8600, 5, 0, Strings.texts[27], 4);
    GameData.items[16] =
        new DialogState('W', 17, 1, 0, 0, 0, 0, 0, 0, 0, 0, 10, 1, 5400, 4, 0, Strings.texts[28], 3);
    GameData.items[17] =
        new DialogState('W', 18, 2, 0, 0, 0, 0, 0, 0, 0, 0, 15, 2, 8700, 4, 0, Strings.texts[29], 3);
    GameData.items[18] =
        new DialogState(
            'A', 19, 1, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 3150, 0, 0, Strings.texts[30], 6);
    GameData.items[19] =
        new DialogState(
            'A',
            20,
            2,
            0,
            0,
            0,
            0,
            0,
            3,
            3,
            0,
            0,
            0,
            5230,
            0,
            0,
            Strings.texts[31],
            8);
    GameData.items[20] =
        new DialogState(
            'A', 21, 1, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 3120, 0, 0, Strings.texts[32], 6);
    GameData.items[21] =
        new DialogState(
            'A',
            22,
            2,
            0,
            0,
            5,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            5180,
            0,
            0,
            Strings.texts[33],
            8);
    GameData.items[22] =
        new DialogState(
            'A', 23, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 3300, 0, 0, Strings.texts[34], 7);
    GameData.items[23] =
        new DialogState(
            'A',
            24,
            2,
            0,
            0,
            0,
            2,
            0,
            0,
            0,
            0,
            0,
            0,
            5500,
            0,
            0,
            Strings.texts[35],
            9);
    GameData.items[24] =
        new DialogState(
            'A', 25, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 3110, 0, 0, Strings.texts[36], 7);
    GameData.items[25] =
        new DialogState(
            'A', 26, 2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 5160, 0, 0, Strings.texts[37], 9);
    GameData.items[26] =
        new DialogState(
            'R', 27, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 50, 0, 0, Strings.texts[38], 0);
    GameData.items[27] =
        new DialogState(
            'R',
            28,
            0,
            0,
            0,
            0,
            2,
            0,
            0,
            0,
            0,
            0,
            0,
            100,
            0,
            0,
            Strings.texts[39],
            0);
    GameData.items[28] =
        new DialogState('R', 29, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 200, 0, 0, Strings.texts[40], 0);
    GameData.items[29] =
        new DialogState(
            'R',
            30,
            0,
            0,
            0,
            0,
            0,
            50,
            0,
            0,
            0,
            0,
            0,
            300,
            0,
            0,
            Strings.texts[41],
            0);
    GameData.items[30] =
        new DialogState('R', 31, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 500, 0, 0, Strings.texts[42], 0);
    GameData.items[31] =
        new DialogState('X', 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, Strings.texts[43], 0);
    GameData.items[32] =
        new DialogState('C', 33, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, Strings.texts[43], 0);
    GameData.items[33] =
        new DialogState('C', 34, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, Strings.texts[43], 0);
    GameData.items[34] =
        new DialogState('C', 35, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, Strings.texts[43], 0);
    GameData.items[35] =
        new DialogState('C', 36, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, Strings.texts[43], 0);
  }

  /**
   * Overwrites record 2 with count 3 and templates 0 to 2 at bytes 1, 151 and 301, 451 bytes in
   * all.
   */
  private void initUserCharStore() {
    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = new byte[userCharRecordSize * 3 + 1];
      buf[0] = 3;

      for (int i = 0; i < 3; i++) { // 3 User Characters for the Start Game
        System.arraycopy(serializeCharTemplate(i), 0, buf, 1 + userCharRecordSize * i, userCharRecordSize);
      }
      rs.setRecord(userCharRecordId, buf, 0, userCharRecordSize * 3 + 1);
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("UserCharacterInit() error: " + dbStoreName);
    }
  }

  /**
   * Writes record 1 as count byte 1 plus the default user info, the same framing saveUserInfo
   * uses; as a side effect the shared userInfo is reset too.
   */
  private void initUserInfo() {
    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = new byte[userInfoRecordSize + 1];
      buf[0] = 1;
      byte[] tmp = defaultUserInfoBytes();

      System.arraycopy(tmp, 0, buf, 1, userInfoRecordSize);
      rs.setRecord(userInfoRecordId, buf, 0, userInfoRecordSize + 1);
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("UserInfoInit() error: " + dbStoreName);
    }
  }

  /**
   * Writes record 3 with count 1 and GameData.items[0] in its one slot. When
   * Renderer.isInitDisabled() is true it returns first, leaving whatever formatDb stored there, a
   * single zero count byte.
   */
  private void initUserItems() {
    if (Renderer.isInitDisabled()) return;

    try {
      RecordStore rs = RecordStore.openRecordStore(dbStoreName, false);
      byte[] buf = new byte[userItemSize + 1];
      buf[0] = 1; // Set Item Num = 1 (only one item)
      byte[] tmp = serializeFirstItem();

      // Write the first item to user item store
      System.arraycopy(tmp, 0, buf, 1, userItemSize);
      rs.setRecord(userItemRecordId, buf, 0, userItemSize + 1);
      rs.closeRecordStore();
    } catch (Exception e) {
      System.out.println("UserItemInit() error: " + dbStoreName);
    }
  }

  public boolean getFlag() {
    return flag;
  }

  public void setFlag(boolean g) {
    flag = g;
  }
}
