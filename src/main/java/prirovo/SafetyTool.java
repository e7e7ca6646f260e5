/*
 * Encrypts and decrypts text messages with one of two key sources: a stored person library or a
 * stored seed. With no person selected, or a single-mode person, text is XORed with a 16-byte
 * block chosen by a big/small loop counter. Otherwise the work goes to the QcoreJni pool
 * registered under the person's uuid. Block lists of 20 × 4096 entries are either cut from a
 * person's hex key or chained from a seed, and findKey searches whichever list is active.
 * Selections and counters live in KvStore as JSON and ints, so ensureKeys or loadSelectedSeed must
 * build blocks before XOR calls can find any.
 */
package prirovo;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.prirovo.qcore.JavaResult;
import com.prirovo.qcore.QcoreJni;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import prirovo.model.SecretKeyModel;
import prirovo.page.secret.quantum.PersonSecretData;
import prirovo.page.secret.quantum.PersonSecretModel;
import prirovo.page.secret.test.SeedListData;
import prirovo.page.secret.test.SeedModel;
import prirovo.util.BytesUtil;
import prirovo.util.KvStore;
import prirovo.util.RegexUtil;

public class SafetyTool {
    /**
     * Single shared instance, created when the class loads, which is also when bigNo and smallNo
     * are read from KvStore.
     */
    public static SafetyTool instance = new SafetyTool();
    // 当前种子密钥对应的所有密钥块
    private List<SecretKeyModel> seedKeys = new ArrayList<>();
    /**
     * Blocks built from a single-mode person's key; findKey searches this list whenever ensureKeys
     * reports a person.
     */
    private List<SecretKeyModel> personKeys = new ArrayList<>();
    /**
     * Hex-decoded key whose blocks are in personKeys; setCurrentPerson compares against it to skip
     * a rebuild.
     */
    public byte[] secretBytes = new byte[0];
    public static final byte[][] seeds = new byte[20][16];

    /**
     * Cached person; once set, ensureKeys stops reading KvStore until clearCurrentPerson resets it
     * to null.
     */
    private PersonSecretModel currentPerson;

    // 当前选中大小轮
    int bigNo = KvStore.getInt("select_big_no");
    /**
     * Next block position for encryptXor; it advances after every message and is written back, so
     * numbering continues across restarts.
     */
    int smallNo = KvStore.getInt("select_small_no");

    private SafetyTool() {
    }

    /**
     * Linear search over up to 81920 blocks for the one tagged with both loop numbers. It returns
     * null when the active list lacks that block, for example when no seed was loaded and no
     * person exists. The ensureKeys call may first load and build the selected person's blocks.
     */
    private byte[] findKey(int bigLoop, int smallLoop) {
        if(ensureKeys()) {
            for(int i = 0; i < personKeys.size(); i++) {
                SecretKeyModel smallLoopKey = personKeys.get(i);
                if(smallLoopKey.bigIndex == bigLoop && smallLoopKey.smallIndex == smallLoop) {
                    return smallLoopKey.secretKey;
                }
            }
        } else {
            for(int i = 0; i < seedKeys.size(); i++) {
                SecretKeyModel smallLoopKey = seedKeys.get(i);
                if(smallLoopKey.bigIndex == bigLoop && smallLoopKey.smallIndex == smallLoop) {
                    return smallLoopKey.secretKey;
                }
            }
        }
        return null;
    }

    /**
     * Picks the scheme from the stored selection, not from the text. With no person or a
     * single-mode person the XOR format is parsed; otherwise the whole string goes to the native
     * pool.
     */
    public String decrypt(String base64) {
        PersonSecretModel person = getSelectedPerson();

        if(person == null || person.isSingleMode) {
            return decryptXor(base64);
        } else {
            return qcoreDecrypt(base64);
        }
    }

    // 使用qcore加密. A failure gives null, as encryptXor does without a key, never the plain text.
    public String qcoreEncrypt(String text, int personUuid) {
        JavaResult result = QcoreJni.instance.encryptText(personUuid, text);
        return result.status == 0 ? result.txt : null;
    }

    // 获取当前选中的个人库
    public PersonSecretModel getSelectedPerson() {
        // Deserialises the whole stored list on every call and returns the first entry flagged
        // isSelected, or null when nothing is stored or nothing is selected.
        String listStr = KvStore.getString("PersonSecretCacheData");
        if (TextUtils.isEmpty(listStr)) {
            return null;
        }
        PersonSecretData data = new Gson().fromJson(listStr, PersonSecretData.class);
        if(data != null && data.getPersonSecretModels() != null && data.getPersonSecretModels().size() > 0) {
            for (int i = 0; i < data.getPersonSecretModels().size(); i++) {
                PersonSecretModel person = data.getPersonSecretModels().get(i);
                if(person != null && person.isSelected) {
                    return person;
                }
            }
        }
        return null;
    }

    /**
     * Needs a non-null person. Only single-mode persons build blocks; for the others only
     * currentPerson changes.
     */
    public void setCurrentPerson(PersonSecretModel person) {
        this.currentPerson = person;
        if(person.isSingleMode) {
            // Rebuilt unless the blocks of this very key are loaded already.
            byte[] personBytes = BytesUtil.hexToBytes(person.secretStr);
            if(!Arrays.equals(this.secretBytes, personBytes)) {
                this.secretBytes = personBytes;
                personKeys.clear();
                int secretLength = this.secretBytes.length;
                Log.e("SafetyTool", ">>>>>> secretLength = " + secretLength);
                // Blocks are cut from the key bytes in order, wrapping to the start when they run
                // out. With a 20-byte key, block (0,0) takes bytes 0–15 and block (0,1) takes
                // bytes 16–19 then 0–11. A non-empty key is required here.
                int index = 0;
                for(int bigLoop = 0; bigLoop < 20; bigLoop++) {
                    for(int smallLoop = 0; smallLoop < 4096; smallLoop++) {
                        byte[] smallLoopSecretKey = new byte[16];
                        for(int i = 0; i < 16; i++) {
                            if(index == secretLength) {
                                index = 0;
                            }
                            smallLoopSecretKey[i] = secretBytes[index++];
                        }
                        personKeys.add(new SecretKeyModel(bigLoop, smallLoop, smallLoopSecretKey));
                    }
                }
            }
        }
    }

    // 加载种子
    public void loadSeedKeys(SeedModel seed) {
        // seedKeys is rebuilt from scratch, dropping the blocks of any previously loaded seed.
        if(this.seedKeys == null) {
            this.seedKeys = new ArrayList<>();
        }
        this.seedKeys.clear();

        long start = System.currentTimeMillis();

        byte[] tmpBytes = seed.seed;

        // Each block is turned into the next one. The two halves read at offsets 0 and 8 each seed
        // java.util.Random, whose eight output bytes form that half of the new block. The new
        // block is stored and becomes the input for the following step. Because Random is
        // deterministic for a given seed, the same seed always yields the same 81920 blocks.
        for(int bigLoop = 0; bigLoop < 20; bigLoop++) {
            for(int smallLoop = 0; smallLoop < 4096; smallLoop++) {
                long highByte = BytesUtil.readLong(tmpBytes, 0, false);
                long lowByte = BytesUtil.readLong(tmpBytes, 8, false);
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                try {
                    bs.write(longToBytes(highByte));
                    bs.write(longToBytes(lowByte));
                    // tmpBytes is a fresh array on each step, so later steps never overwrite a
                    // block that is already stored.
                    tmpBytes = bs.toByteArray();
                    this.seedKeys.add(new SecretKeyModel(bigLoop, smallLoop, tmpBytes));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Records which seed number the loaded blocks came from.
        KvStore.putInt("select_seed_index", seed.no);

        long used = System.currentTimeMillis() - start;
        Log.e(">>>>>>>>>>", used + "ms");
    }

    /**
     * Expands a long into 8 bytes by seeding java.util.Random with it; equal inputs always give
     * equal bytes.
     */
    public byte[] longToBytes(long seed) {
        byte[] bytes = new byte[8];
        Random r = new Random(seed);
        r.nextBytes(bytes);
        return bytes;
    }

    /**
     * Expects the encryptXor form ***text##big##small===. Input that does not fit, names a missing
     * block or fails to decode is returned unchanged, so plain text passes through as it is.
     */
    public String decryptXor(String base64) {
        if(base64 == null || "".equals(base64)) {
            return base64;
        }
        // 用于判断密文
        String regex = "\\*\\*\\*([\\s\\S]*?)===";
        // The lazy match stops at the first ===, and only the first match is decrypted; any later
        // ones are ignored.
        ArrayList<String> encryptStrs = RegexUtil.findAll(base64, regex);
        if(encryptStrs == null || encryptStrs.size() == 0) {
            return base64;
        }
        String str = encryptStrs.get(0);
        // Strips the three-character *** and === markers.
        str = str.substring(3, str.length() - 3);
        String[] keys = str.split("##");
        // Fewer than three ##-separated fields means the loop numbers are absent.
        if(keys.length < 3) {
            return base64;
        }
        // The loop numbers are the last two fields, as the XORed text before them may hold '#'.
        int smallAt = str.lastIndexOf("##");
        // Searching back from smallAt - 2 skips the ## just found. For "ab##3##17", smallAt is 5
        // and bigAt is 2, giving text "ab", big 3 and small 17.
        int bigAt = str.lastIndexOf("##", smallAt - 2);
        String textStr = str.substring(0, bigAt);
        byte[] secretKey;
        try {
            secretKey = findKey(Integer.parseInt(str.substring(bigAt + 2, smallAt)), Integer.parseInt(str.substring(smallAt + 2)));
        } catch (NumberFormatException e) {
            return base64;
        }
        if(secretKey == null) {
            return base64;
        }
        // ISO-8859-1 maps each char below 256 to one byte and back, so the XORed bytes survive the
        // string round trip.
        byte[] textBytes = textStr.getBytes(StandardCharsets.ISO_8859_1);

        // Only the first 16 bytes, the block length, are XORed; the rest pass through unchanged,
        // as in encryptXor.
        for(int i = 0; i < textBytes.length; i++) {
            if(i < secretKey.length) {
                textBytes[i] = (byte) (textBytes[i] ^ secretKey[i]);
            }
        }
        String unicodeStr = new String(textBytes, StandardCharsets.ISO_8859_1);
        try {
            return BytesUtil.decodeUnicode(unicodeStr);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            // Text that another key made, or an empty message, does not decode.
            return base64;
        }
    }

    // 获取当前选中的种子信息
    public SeedModel getSelectedSeed() {
        // Same lookup as getSelectedPerson, applied to the stored seed list.
        String listStr = KvStore.getString("SeedSelectCacheData");
        if (TextUtils.isEmpty(listStr)) {
            return null;
        }
        SeedListData data = new Gson().fromJson(listStr, SeedListData.class);
        if(data != null && data.getSeedList() != null && data.getSeedList().size() > 0) {
            for(int i = 0; i < data.getSeedList().size(); i++) {
                SeedModel seed = data.getSeedList().get(i);
                if(seed.isSelected) {
                    return seed;
                }
            }
        }
        return null;
    }

    /**
     * 保存个人库
     */
    public void savePerson(PersonSecretModel person) {
        // Upserts by name. An entry with the same name is replaced at its position; otherwise the
        // person is appended unless the list already contains it. person.name must be non-null.
        String listStr = KvStore.getString("PersonSecretCacheData");
        List<PersonSecretModel> caches = new ArrayList<>();
        PersonSecretData data;
        if (TextUtils.isEmpty(listStr)) {
            data = new PersonSecretData();
            caches.add(person);
        } else {
            data = new Gson().fromJson(listStr, PersonSecretData.class);
            if(data != null && data.getPersonSecretModels() != null && data.getPersonSecretModels().size() > 0) {
                caches = data.getPersonSecretModels();
                if(caches != null) {
                    for(int i = 0; i < caches.size(); i++) {
                        if (person.name.equals(caches.get(i).name)) {
                            caches.remove(i);
                            caches.add(i, person);
                            break;
                        }
                    }
                    if (!caches.contains(person)) {
                        caches.add(person);
                    }
                }
            } else {
                // Stored data holding no persons is replaced by a new list containing just this
                // one.
                data = new PersonSecretData();
                caches.add(person);
            }
        }
        data.setPersonSecretModels(caches);
        KvStore.putString("PersonSecretCacheData", new Gson().toJson(data));
    }

    // 使用qcore解密
    public String qcoreDecrypt(String base64) {
        // A non-zero status returns the input unchanged, as decryptXor does for text it cannot
        // read.
        JavaResult result = QcoreJni.instance.decryptText(base64);
        return result.status == 0 ? result.txt : base64;
    }

    /**
     * Builds seed blocks for the stored selection, if there is one, and returns that seed or null.
     */
    public SeedModel loadSelectedSeed() {
        SeedModel seed = getSelectedSeed();
        if(seed != null) {
            loadSeedKeys(seed);
        }
        return seed;
    }

    /**
     * Unlike setCurrentPerson, the single-mode branch always rebuilds the blocks, even for the
     * same key, and leaves currentPerson as it is.
     */
    public void importPerson(PersonSecretModel person) {
        if(person.isSingleMode) {
            this.secretBytes = BytesUtil.hexToBytes(person.secretStr);
            personKeys.clear();
            int secretLength = this.secretBytes.length;
            Log.e("SafetyTool", ">>>>>> secretLength = " + secretLength);
            int index = 0;
            for(int bigLoop = 0; bigLoop < 20; bigLoop++) {
                for(int smallLoop = 0; smallLoop < 4096; smallLoop++) {
                    byte[] smallLoopSecretKey = new byte[16];
                    for(int i = 0; i < 16; i++) {
                        if(index == secretLength) {
                            index = 0;
                        }
                        smallLoopSecretKey[i] = secretBytes[index++];
                    }
                    personKeys.add(new SecretKeyModel(bigLoop, smallLoop, smallLoopSecretKey));
                }
            }
        } else {
            byte[] personKeyByte = BytesUtil.hexToBytes(person.secretStr);
            int personKeyLength = personKeyByte.length;
            // The key lies between the 4 bytes skipped at each end; 8 or fewer hold none.
            if(personKeyLength <= 8) {
                return;
            }
            // realKey is 524304 bytes. The first 262160 cycle through the key bytes from offset 4
            // up to length − 4, and the last 262144 repeat the bytes 262144 positions earlier.
            // With a 12-byte key only bytes 4–7 are used, over and over.
            byte[] realKey = new byte[524304];
            int index = 4;
            for(int i = 0; i < realKey.length; i++) {
                if(i < realKey.length - 262144) {
                    if(index == personKeyLength - 4) {
                        index = 4;
                    }
                    realKey[i] = personKeyByte[index++];
                } else {
                    realKey[i] = realKey[i - 262144];
                }
            }
            // 判断个人库是否注册
            if(!QcoreJni.instance.hasPool(person.uuid)) {
                // An existing pool is kept, and only its content is updated below.
                QcoreJni.instance.ensurePool(person.uuid, person.name);
            }

            try {
                Log.e(">>>>>>>>>>", String.format("uuid: %d, name: %s", person.uuid, person.name));
                // The expanded key is handed over as a GB2312-decoded string.
                QcoreJni.instance.updatePool(person.uuid, new String(realKey, "GB2312"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors decrypt: no person or a single-mode person uses the XOR counter, and otherwise the
     * person's uuid picks the native pool. Both paths give null when no key is available.
     */
    public String encrypt(String plain) {
        PersonSecretModel person = getSelectedPerson();

        if(person == null || person.isSingleMode) {
            return encryptXor(plain);
        } else {
            return qcoreEncrypt(plain, person.uuid);
        }
    }

    // 注册个人库
    public void registerPerson(PersonSecretModel person) {
        // Builds the same expanded key as the pool branch of importPerson.
        byte[] personKeyByte = BytesUtil.hexToBytes(person.secretStr);
        int personKeyLength = personKeyByte.length;
        // The key lies between the 4 bytes skipped at each end; 8 or fewer hold none.
        if(personKeyLength <= 8) {
            return;
        }
        byte[] realKey = new byte[524304];
        int index = 4;
        for(int i = 0; i < realKey.length; i++) {
            if(i < realKey.length - 262144) {
                if(index == personKeyLength - 4) {
                    index = 4;
                }
                realKey[i] = personKeyByte[index++];
            } else {
                realKey[i] = realKey[i - 262144];
            }
        }
        // Any pool under this uuid is dropped and recreated, so registration always starts from an
        // empty pool before the update.
        QcoreJni.instance.removePool(person.uuid);
        QcoreJni.instance.ensurePool(person.uuid, person.name);

        try {
            Log.e(">>>>>>>>>>", String.format("uuid: %d, name: %s", person.uuid, person.name));
            QcoreJni.instance.updatePool(person.uuid, new String(realKey, "GB2312"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // 确保有密钥
    public boolean ensureKeys() {
        // Only the first call after a reset reads the selection. Later calls return true from the
        // cache even if the stored selection has since changed.
        if(currentPerson == null) {
            currentPerson = getSelectedPerson();
            if(currentPerson == null) {
                return false;
            } else {
                setCurrentPerson(currentPerson);
            }
        }
        return true;
    }

    /**
     * Uses the block at the current counter, then advances the counter.
     */
    public String encryptXor(String text) {
        Log.e("SafetyTool", ">>>>>> big = " + bigNo + ", small = " + smallNo);
        byte[] secretKey = findKey(bigNo, smallNo);
        if(secretKey == null) {
            return null;
        }

        String unicodeText = BytesUtil.encodeUnicode(text);
        byte[] textBytes = unicodeText.getBytes(StandardCharsets.ISO_8859_1);

        for(int i = 0; i < textBytes.length; i++) {
            if(i < secretKey.length) {
                textBytes[i] = (byte) (textBytes[i] ^ secretKey[i]);
            }
        }
        String textStr = new String(textBytes, StandardCharsets.ISO_8859_1);
        // This is the format that decryptXor parses.
        String encryptText = "***" + textStr + "##" + bigNo + "##" + smallNo + "===";
        // The small loop wraps at 4096 into the next big loop, and big wraps at 20 back to 0. For
        // example, (3, 4095) becomes (4, 0) and (19, 4095) becomes (0, 0). A block is therefore
        // reused only after 81920 messages.
        smallNo++;
        if(smallNo >= 4096) {
            bigNo++;
            if(bigNo >= 20) {
                bigNo = 0;
            }
            smallNo = 0;
        }
        // Saved on every message, so a restart continues from the next block.
        KvStore.putInt("select_big_no", bigNo);
        KvStore.putInt("select_small_no", smallNo);
        return encryptText;
    }

    /**
     * getSelectedSeed always runs, and ensureKeys may build person blocks as a side effect. The
     * result is true when a person is cached or selected, or when a seed is selected.
     */
    public boolean hasSecret() {
        SeedModel selectedSeed = getSelectedSeed();
        return ensureKeys() || selectedSeed != null;
    }

    // 清除当前的个人库
    public void clearCurrentPerson() {
        // Makes the next ensureKeys reread the stored selection; personKeys and secretBytes stay
        // as they are.
        this.currentPerson = null;
    }

    // 取消选中
    public void deselectPersons() {
        // Clears every isSelected flag and rewrites the list. currentPerson is left alone, so
        // ensureKeys still reports the cached person until clearCurrentPerson runs.
        String listStr = KvStore.getString("PersonSecretCacheData");
        if (TextUtils.isEmpty(listStr)) {
            return;
        }
        PersonSecretData data = new Gson().fromJson(listStr, PersonSecretData.class);
        if(data != null && data.getPersonSecretModels() != null && data.getPersonSecretModels().size() > 0) {
            List<PersonSecretModel> personSecretModels = data.getPersonSecretModels();
            for(int i = 0; i < personSecretModels.size(); i++) {
                personSecretModels.get(i).isSelected = false;
            }
            data.setPersonSecretModels(personSecretModels);
            KvStore.putString("PersonSecretCacheData", new Gson().toJson(data));
        }
    }

    // 取消选中
    public void deselectSeeds() {
        // Clears every seed's selection flag; any seedKeys already loaded remain usable by
        // findKey.
        String listStr = KvStore.getString("SeedSelectCacheData");
        if (TextUtils.isEmpty(listStr)) {
            return;
        }
        SeedListData data = new Gson().fromJson(listStr, SeedListData.class);
        if(data != null && data.getSeedList() != null && data.getSeedList().size() > 0) {
            List<SeedModel> seedList = data.getSeedList();
            for(int i = 0; i < seedList.size(); i++) {
                seedList.get(i).isSelected = false;
            }
            data.setSeedList(seedList);
            // 保存所有的种子数据列表
            KvStore.putString("SeedSelectCacheData", new Gson().toJson(data));
        }
    }
}
