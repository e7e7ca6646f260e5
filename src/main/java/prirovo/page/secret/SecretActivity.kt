/*
 * Lets the user get a quantum key from a USB serial device, either saving the received bytes as a
 * key file on this phone or sharing them between two phones, and also shows which trial and
 * quantum keys are currently chosen. Control starts in onResume, which shows the key-method
 * dialog; its buttons set dualMode and call openUsbDevice, which opens the port, starts the reader
 * thread and sends a config frame through sendConfigPacket. The reader thread collects hex text in
 * receiveBuffer until a frame trailer arrives, then hands it to saveKeyFile or bindSecret
 * depending on dualMode. The shared AppHelper lives in MyApplication.appHelper and is created in
 * onCreate, so every USB method relies on onCreate having run first.
 */
package prirovo.page.secret

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.getInputLayout
import com.afollestad.materialdialogs.input.input
import com.google.gson.Gson
import com.prirovo.qcore.QcoreJni
import com.belvebex.trime.R
import com.belvebex.trime.binding.ActivitySecretBinding
import usb.serial.driver.AppHelper
import prirovo.MyApplication
import prirovo.SafetyTool
import prirovo.enums.BuyType
import prirovo.page.resource.FileUtils
import prirovo.page.resource.ResourceHelper
import prirovo.page.secret.quantum.PersonSecretModel
import prirovo.page.secret.quantum.PersonSecretsActivity
import prirovo.page.secret.test.SeedSelectActivity
import prirovo.util.BytesUtil
import prirovo.util.KvStore
import kotlin.math.abs

/**
 * State is split between the UI thread and one background reader thread started in openDevice:
 * reading is written by both, while receiveBuffer is only touched by that reader.
 */
class SecretActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySecretBinding
    private var keyMethodDialog: AlertDialog? = null
    private var roleDialog: AlertDialog? = null
    /**
     * Chosen by the key-method dialog before the device is opened; true routes received data to
     * bindSecret and shows the role dialog, false saves it as a key file and sends the config
     * frame straight away.
     */
    private var dualMode = false //双机模式
    /**
     * Loop flag of readUsbData; set true in openDevice before the thread starts, cleared either by
     * the reader after delivering a buffer or by openUsbDevice on the UI thread, hence volatile so
     * the reader sees the change.
     */
    @Volatile
    private var reading = false
    /**
     * Once true, onResume no longer pops the key-method dialog; set after a file save starts,
     * after the host picks a person, or from the isBind extra returned for request 1.
     */
    private var bound = false

    /**
     * Person picked by the host in dual mode; when non-null, received data is bound to it,
     * otherwise bindSecret hands the data to PersonSecretsActivity instead.
     */
    private var currentSecret: PersonSecretModel? = null
    /**
     * Value the slave parsed from the host's hex command; passed to PersonSecretsActivity along
     * with the received key.
     */
    private var uuid = 0

    //测试模式, 生成固定的量子密钥
    private var testMode = false


    // 串口接收到的十六进制数据
    private var receiveBuffer = ""

    /**
     * Wires the cards and the buy link, then installs a fresh AppHelper as the application-wide
     * helper that all later USB calls read. Without USB host support only a notice is shown, and
     * the screen stays usable for the key pickers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_secret)
        setSupportActionBar(binding.toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        binding.cardTest.setOnClickListener {
            startTestSecretSelect()
        }
        binding.cardQuantum.setOnClickListener {
            openPersonSecrets()
        }
        binding.tvBuy.setOnClickListener {
            onHelpClick()
        }
        val usbManager = getSystemService(Context.USB_SERVICE) as UsbManager
        val helper = AppHelper(usbManager, this, "cn.wch.wchusbdriver.USB_PERMISSION")
        MyApplication.appHelper = helper
        reading = false
        if (!helper.isUsbHostSupported) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("提示").setMessage("您的手机不支持USB HOST，请更换其他手机再试！")
                .setPositiveButton("确认") { dialogInterface, _ -> dialogInterface.dismiss() }
            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }


    }

    override fun onDestroy() {
        // A running read is stopped and the device closed, as the key-method toggle does.
        if (reading) {
            openUsbDevice()
        }
        super.onDestroy()
    }

    /**
     * The home arrow only closes this screen; other items fall through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs on every return to the screen. The launching intent decides whether to prompt for a key
     * method: a USB-attach launch prompts unless already bound, and any other launch prompts only
     * when the helper reports connectionState 0. Afterwards both labels are redrawn from
     * SafetyTool's current selection.
     */
    override fun onResume() {
        super.onResume()
        val intent = intent
        if (intent != null) {
            Log.d("onResume", "intent: $intent")
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED == intent.action) {
                Toast.makeText(this, "设备插入", Toast.LENGTH_SHORT).show()
                if (!bound) {
                    showKeyMethodDialog()
                }
            } else {
                // With a non-zero connection state no prompt is shown; instead an already selected
                // person is made current, or the welcome card offers a trial key unless the trial
                // flag is already stored.
                if (MyApplication.appHelper.connectionState != 0) {
                    val selectedPerson: PersonSecretModel? = SafetyTool.instance.selectedPerson
                    if (selectedPerson == null) {
                        if (KvStore.getInt("is_test_secret") == BuyType.Test.ordinal) {
                            binding.cardWelcome.visibility = View.GONE
                        } else {
                            binding.cardWelcome.visibility = View.VISIBLE
                            // The try button stores the trial flag first, then loads the
                            // previously chosen seed directly, or opens the seed picker when none
                            // exists.
                            binding.llTry.setOnClickListener {
                                // 加载测试密钥
                                KvStore.putInt("is_test_secret", BuyType.Test.ordinal)
                                val selectedSeed = SafetyTool.instance.selectedSeed
                                if (selectedSeed != null) {
                                    //有已选定的测试密钥
                                    SafetyTool.instance.loadSeedKeys(selectedSeed)
                                } else {
                                    startActivity(Intent(this, SeedSelectActivity::class.java))
                                }
                            }
                        }
                    } else {
                        SafetyTool.instance.setCurrentPerson(selectedPerson)
                    }
                } else {
                    if (!bound) {
                        showKeyMethodDialog()
                    }
                }
            }
        }

        //加载新的测试密钥
        val selectedSeed = SafetyTool.instance.loadSelectedSeed()
        if (selectedSeed == null) {
            //未选定密钥
            binding.tvTestSecret.text = "还未选择试用密钥"
            binding.tvTestSecret.setTextColor(Color.parseColor("#D96156"))
        } else {
            // no is zero-based, so seed no 0 is labelled 试用密钥1.
            binding.tvTestSecret.text = "试用密钥" + (selectedSeed.no + 1)
            binding.tvTestSecret.setTextColor(Color.parseColor("#2F2F3F"))
        }
        val selectedPerson = SafetyTool.instance.selectedPerson
        if (selectedPerson == null) {
            binding.tvQuantumSecret.text = "还未选择量子密钥"
            binding.tvQuantumSecret.setTextColor(Color.parseColor("#D96156"))
        } else {
            // Single-mode persons show a fixed label instead of their name.
            val singleMode = selectedPerson.isSingleMode
            if (singleMode) {
                binding.tvQuantumSecret.text = "单机保存的密钥"
                binding.tvQuantumSecret.setTextColor(Color.parseColor("#2F2F3F"))
            } else {
                binding.tvQuantumSecret.text = selectedPerson.name
                binding.tvQuantumSecret.setTextColor(Color.parseColor("#2F2F3F"))
            }
        }
    }


    /**
     * Handles the two PersonSecretsActivity launches. Request 1 comes from bindSecret on the slave
     * and only reports whether the key was bound; request 2 comes from the host's role choice and
     * carries the person whose id becomes the shared command.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                1 -> {
                    bound = data.getBooleanExtra("isBind", false)
                }
                2 -> {
                    bound = true
                    currentSecret =
                        data.getSerializableExtra("select_person") as PersonSecretModel
                    binding.tvQuantumCommand.visibility = View.VISIBLE
                    // A person with uuid 0 first gets a pool id from ensurePool; a non-zero status
                    // aborts before the command is shown or any frame is sent.
                    if (currentSecret != null && currentSecret!!.uuid == 0) {
                        val jresult = QcoreJni.instance.ensurePool(0, currentSecret!!.name)
                        if (jresult.status != 0) {
                            showToast("密钥池出现错误，请重试")
                            return
                        }
                        currentSecret!!.uuid = jresult.uuid
                    }
                    // The hex of the uuid is what the slave user types in, and both sides reduce
                    // it the same way: uuid 500 shows as 1f4 and gives role number 500 % 255 =
                    // 245.
                    binding.tvQuantumCommand.text =
                        "指令：" + Integer.toHexString(currentSecret!!.uuid)
                    sendConfigPacket(true, abs(currentSecret!!.uuid) % 255)
                }
            }

        }
    }

    /**
     * When testMode is set, a fixed test key is bound locally instead of opening the web page in a
     * browser.
     */
    private fun onHelpClick() {
        if (testMode) {
            createTestSecret()
        } else {
            /* qrng官网 */
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse("http://www.company.example/qrng")
            startActivity(intent)
        }
    }

    /**
     * 绑定密钥字符串
     */
    private fun bindSecret(secretStr: String) {
        // Called from the reader thread. The first bind of a person sets version 0 and each later
        // bind increments it; the person is then saved and imported into SafetyTool. Without a
        // host-selected person the key goes to PersonSecretsActivity under request 1, together
        // with the slave's uuid.
        if (keyMethodDialog != null && keyMethodDialog!!.isShowing) {
            keyMethodDialog!!.dismiss()
        }
        if (currentSecret != null) {
            if (currentSecret!!.secretStr == null) {
                currentSecret!!.version = 0
            } else {
                currentSecret!!.version = currentSecret!!.version + 1
            }
            currentSecret!!.secretStr = secretStr
            // The toast is posted to the main looper because this method runs on the read_usb_data
            // thread.
            Handler(Looper.getMainLooper()).post {
                showToast(
                    String.format(
                        "已为主机用户（%s）绑定该密钥",
                        currentSecret?.name
                    )
                )
            }
            SafetyTool.instance.savePerson(currentSecret)
            SafetyTool.instance.importPerson(currentSecret)
        } else {
            val intent = Intent(this, PersonSecretsActivity::class.java)
            intent.putExtra("type", 1)
            intent.putExtra("uuid", uuid)
            intent.putExtra("secret", secretStr)
            startActivityForResult(intent, 1)
        }

    }

    /**
     * 创建测试密钥
     */
    private fun createTestSecret() {
        // Builds a test person from a fresh pool id and a fixed hex key. It caches that person as
        // JSON under PersonSecretCacheData, then saves and imports it the same way bindSecret does
        // for a received key.
        val jresult = QcoreJni.instance.ensurePool(0, "haha")
        currentSecret = PersonSecretModel(jresult.uuid, "testpeople", true)
        if (currentSecret!!.secretStr == null) {
            currentSecret!!.version = 0
        } else {
            currentSecret!!.version = currentSecret!!.version + 1
        }
        currentSecret!!.secretStr =
            "eb 90 00 00 b8 16 1c 0e 3e 41 dd 71 53 2e 96 31 5b 57 bd 6c 10 b0 00 00 c9 af da 39 81 ca a0 d4 5e 08 59 51 3e 97 a0 76 c7 e0 e9 16 55 88 38 58 3a 44 1f c1 c9 0f 36 de 4c b8 b9 16 7e 73 44 0c 06 03 a5 20 f3 42 d9 4b 54 80 92 f3 e7 76 59 16 37 d9 34 99 48 90 9a e9 3d 01 51 88 2e 24 67 6c 55 cf 4f 86 f7 8f 7e f5 47 7e a5 cb c6 09 a8 cc d5 a2 eb d3 d8 d3 e0 a4 b0 91 ca dd 9d fb 67 65 42 db fb 02 6b 6c e4 40 c5 65 12 d5 44 d1 1c 34 ea ad 79 bd 1e d2 bc 68 e6 73 d0 3b 91 db 34 7b 7f 4a 89 ab d9 46 74 b7 da 4d 1a 17 ca 3f 15 cb 09 4d 1c f0 6c 12 d0 f8 49 80 88 bc 32 d6 22 85 b8 8c 06 80 1e 5e a5 7a e6 30 f1 dc fc 8c 30 38 3e 14 eb f8 3d ef 18 57 55 30 b9 a2 3a bd 3a bd 0c 27 a9 1d a9 28 f6 c2 4f 87 52 42 1f f3 1a 85 2a 10 b6 7f 89 f3 e8 51 f7 b1 20 41 d4 61 09 0c 79 a7 46 ac b0 16 ce 08 34 bf d7 50 80 68 79 b9 37 6d 74 00 9e 65 50 11 1b 02 31 a8 1a 35 8d fc 79 ff 62 b3 c2 fc 7c b8 d6 3a 52 94 08 7c be d8 60 8b 16 69 66 f2 60 05 fa 96 8a b7 a9 a0 0a 6d f1 a9 a5 63 8d 5d 74 16 0d 96 1c 51 10 c4 fd d2 22 1c 6c b8 11 6a 72 9c 84 b0 12 ab 80 67 1b cc 43 1c 4e 46 31 77 bf ad 69 ed 8d 23 d6 b4 74 6e c6 c6 2b 8d 76 27 0c bb 8e 26 aa d3 7c b3 b9 4a 8b 91 10 5b e0 49 55 c8 98 d9 c8 8c 47 c5 06 4f 8e 04 7e 33 6b 2d 49 e8 52 4f f8 c0 f3 b7 ee 19 99 47 fe 7b 68 fa 8c 29 36 f3 2e c9 d0 db 1b 2a d7 7a 85 f6 ee cc 25 e6 a3 de 29 3a ec c5 5f 0d 83 81 7c 76 80 f4 3e 0a 89 fe eb 02 ee a4 df 32 07 a7 21 69 12 a0 08 a8 2b df 7a 3a 40 84 6d e6 1f 71 20 d8 66 1d f7 8b fc 22 f6 15 e1 6e 8f de aa ab 69 f8 f9 06 95 74 f4 77 b5 c6 97 88 e9 d6 90 3b a8 48 1c c9 74 d4 35 c1 27 c4 82 73 a2 cb a3 fc f5 fe 4c 4e a8 de 79 f3 f8 67 13 fa 10 eb 90 2b 46 02 03 14 fc e9 d4 44 c8 8a 5f 0d ab 1c c4 5f bb 82 e8 8e 18 e6 02 b1 70 6f 00 00 d7 92 25 ee 8b fa 7d 2c b2 38 57 f6 b9 9c ba 93 67 07 a8 ce 12 5b 05 a4 e7 b3 22 4a 00 b5 5a 83 de f1 56 b8 77 37 22 32 26 b2 6f 59 b0 dc a3 2d a8 93 7d 34 ad f9 fa 96 e9 0e 7a fc 3e 03 32 15 0f 1b 0d 38 54 f1 04 bb 92 c6 88 27 98 43 ee 3c 6f c0 b3 8c 5d 18 49 5c 0e d8 83 c9 66 ce cb 32 1f 5a 01 03 a3 4d 6d 80 58 a5 88 09 8b 74 f6 3c 2b b0 07 80 f8 7a fb 3e 81 24 d8 46 33 a7 09 f2 a0 1b 98 f4 29 b2 15 78 1b 80 4d d2 da ec d1 bc 95 a6 55 d9 4e 67 4c df 6d b7 af 3c 1b a2 a5 5f 77 5c 9e 6e 89 71 ec 9c 4a b9 52 3b 7f fa 12 12 9d 84 bc b8 23 8b d6 49 5e f8 e7 13 39 cf 0d 3b 55 36 fa 0e 36 32 bb 50 14 4d 7c af 33 7a 83 a5 77 e8 a5 69 34 29 02 4f 1a 68 4d ff 41 31 b3 38 b3 5f 4e 2f fa 3a 8f 3e 88 f3 c8 e3 e7 38 84 c0 8b 9f 71 81 3c f5 b1 08 a3 56 c6 24 5c c8 fe 97 37 84 92 b2 8b d9 e2 17 fd 52 32 30 7b 44 7e 56 74 82 e8 95 05 69 e1 b1 09 47 df 4f ab 72 e8 52 31 0e 2a 6c 1b 2e 48 b1 79 fd 1d 4b 00 e3 94 26 f4 04 7f ed 1e 1e 11 df f5 ed 42 3a 50 b8 a8 5a 35 b6 4a d5 8c 68 c9 8c ba 7b df ed 7e 26 27 3e 1f 7e 3d 66 f3 33 33 f8 a4 3b f4 d4 ac 53 b7 f7 90 78 46 29 3c a2 5c 36 76 1c 8d 2d 5e f0 db a0 32 bf 2d ed aa 21 ca 26 4b 74 17 79 2c 0a 7f d9 39 f5 0a 42 de eb 9b 88 8e 1b 44 9b 6c db f2 88 f2 71 a0 0a 58 ba 91 d9 48 f6 16 ae 51 87 2b f2 c6 fa b8 6a 66 42 fe 4f ac e7 88 41 5b 81 9d 3b 4c 21 61 b8 8a 51 f4 26 77 94 43 59 57 12 05 16 8d fe 4e 22 27 fa f4 83 69 69 eb 90 00 01 97 cc " +
                    "36 b5 d0 35 79 22 4d 16 31 90 4b 70 31 0d e1 3f de 7d e9 ab 8c 11 79 85 53 65 d8 d1 ca fa 75 c7 80 ba 90 8b 5b 58 74 b4 28 f8 2e 94 20 db 96 26 9f ac f2 3e 0d 95 d3 17 20 5b 1c b2 02 66 92 16 4b ec 7d 63 d5 b6 3c 9a 0e c0 e2 77 32 1c 78 93 e6 84 41 d2 a3 71 1f c4 77 c1 25 e0 92 1d 71 4e 49 05 f5 23 3d 06 4a 09 84 6d bb 58 4c cf d2 da e0 c6 76 8e fb aa 8a 40 8b c0 dd e4 eb 01 c2 cc ee fc 59 42 1a 53 04 b5 e9 fe 3c d2 36 fb 4b fd 14 b3 8e 7b 14 68 4c 87 d0 26 00 93 6b 41 ba d4 69 2b ed c0 30 16 3a 53 b1 b2 51 6f b1 fb db bd eb 36 7b 61 2c 64 00 5e 3d 01 e8 be 03 90 0e c6 47 ca 0b c5 d6 da 1f ff 27 7e a5 b4 79 80 dc db a5 90 97 21 16 ad ee d5 20 86 b1 1d 5f e5 58 80 27 65 04 cf 52 04 6e 86 49 11 62 1c e3 bf 47 64 fa 2b 63 1d 11 de 5b 1b 2b f4 59 c5 7d 41 11 54 72 36 fa d0 4e fb c7 ef 49 31 d6 8c 21 b6 4c f2 ca 88 55 b9 b4 9e 9b 86 d8 ef 57 08 6b 58 45 d4 56 ef d9 a0 7e 5c 14 45 30 42 9b 2b cb 8c 7c 0b 60 53 6b 0c 23 6f 6d 6d 87 c7 04 81 a6 76 23 05 86 6d db c2 6d a8 b7 97 37 66 54 4c a7 7c 84 25 1b b6 a4 3f 19 46 f0 2d 59 9d 56 44 c2 53 3f 8c 4a 18 53 d8 db 12 78 b4 e5 e0 3d fa fb 63 22 f9 ce a4 87 49 ee 50 af 38 2f 05 f1 07 e6 cf 08 81 ef 94 75 f2 c3 51 43 76 d8 c3 ba 13 9f 97 11 7e 07 51 7b 2d 56 cf 69 b7 03 6a 9d 3c ef 49 e0 92 da 9d 44 6a ee d2 09 6a 14 a5 71 7c d8 e7 11 c0 42 db e9 41 92 8c 15 cb ce 4a fb a6 ce c7 d6 a9 3b 31 1a b5 7c e1 f8 24 2b 2e 3b de 9e 99 d7 d9 29 90 7e 54 10 3e b0 b3 11 50 e3 d4 46 1a 02 20 b9 b4 29 de 7a 0e 61 9e 5e d2 63 38 a7 c4 6d bc cd 7c 65 1a c8 e2 a8 54 58 1c 2c 44 c5 f5 7f 9d ce 2d c3 0f 2f c2 66 69 94 51 1e 8b c2 c0 af 59 60 e6 0b 48 1c 38 3e d3 e9 b3 52 62 c3 c7 cd 7b 63 fe 73 5b 61 27 a3 e8 2d 49 94 09 38 28 fe a2 c9 84 a2 83 bc e8 42 79 95 20 aa b5 97 5b 7d 33 c9 0f 47 aa ff fb af 18 46 c8 90 5b c2 01 b5 24 09 1b ad 95 ea ff 10 48 6b 0d 47 b2 b8 9e 6a f0 a2 2f 08 c0 cf 13 2f ca d5 07 9d 1b 75 d9 d4 93 79 d7 9e 81 c1 3a 2e 04 6d 4c 25 6c 40 6c bf 81 8c 7b ef 5b fc 44 ab 65 9f 3c 01 7f ad 6e ca ae 6d 33 c1 32 4a c8 07 3e a7 81 fd 26 47 56 5e 8f bb d7 40 8c c1 64 cf ab ea 7e f0 44 b0 16 fd c6 9a 00 87 45 5a 0a 15 54 4e d2 34 1b 97 17 60 05 f9 c0 85 20 9c 75 66 4b 82 4e c4 8f 44 13 f6 3a c8 a5 82 7c 09 46 6c c6 87 98 05 aa 73 f4 b7 d1 67 6a f6 f2 da 0c 9f 3a 01 9d 76 56 9e 31 54 77 76 a7 bf 34 14 d1 07 bc dc bb 2a b7 cd 46 ef d0 b7 a3 3c 8e cc 69 af d2 47 5d 0c 49 9d ad d9 fa c8 11 9f 2e b6 2e b5 43 a1 da 87 31 52 0c a4 03 c2 f2 9e 01 c5 69 91 fb 31 1c a2 05 76 2f 80 09 2f eb 78 e9 8a e7 1b 53 9d 28 fb 43 06 2e 48 3c da 6c af 21 c0 17 27 9f 3f 15 bd 81 1f bf 74 12 4d ee 48 06 4e 44 33 58 9a eb 91 ef 94 c8 fb d7 84 bd 2f dc 3a 71 9b 30 71 87 b9 a4 de 38 66 3c 25 f4 0e 0c bd de a8 4d 32 dc 60 48 84 1d af 53 8d 3c eb e3 eb 4b 53 da 67 57 c3 e3 69 b2 51 a5 f4 1c 47 ef 8e cf 23 ac 72 3d d8 2e a0 8e 58 19 9c 7d 6b 6e c0 29 db 5b d1 0f 5d 6b 14 b0 f5 a6 7d 99 50 9f 57 a5 c8 b7 e0 7f 3c 6e 17 53 5d ad 14 78 30 d1 47 2b 55 c9 51 6f 6d a7 45 ce 6e da 22 94 5c a2 48 09 3a c9 09 a1 15 58 76 5e 11 1b 41 fc 5b 2f 4e df 51 2d a6 2c 1c 70 4e f4 12 16 8f 3a c3 cc 51 54 cb 69 ed f8 9a dd 93 81 f2 a9 69 69 eb 90 00 02 24 32 17 c0 4f 98 b1 7d 08 40 13 52 7d 67 87 09 7f d8 e0 55 1b 7d 8f e7 2b 81 14 29 82 dd 93 d5 d6 b2 70 33 6f 95 2e 44 ec 64 df 49 5d 8e eb 19 71 40 b7 f4 29 23 45 f4 c5 94 da 75 de 06 92 95 79 ff 9e ac ce 2f c7 e3 e7 57 85 56 5d b8 fa 7b 0e d9 95 aa d0 c1 5a 4f 0b e5 f2 bd 5f b7 11 a0 70 23 8c 92 21 ff e6 67 c0 5a 12 f0 6e 9d a0 2f 37 3b 03 67 69 65 12 a3 62 0d b2 32 63 a9 f5 67 2e 4c b7 7e 50 f3 d9 49 ff c6 e8 14 1d ee 3b ac 49 8c 0a 4e 14 26 ad 6d a2 85 d2 e4 e5 01 b5 68 92 98 3b af 4a fa 22 06 2e 2b 25 8a 31 16 58 8a 92 b4 91 55 f8 2c d9 bf 7b db 3b 02 08 84 7a dc 35 6c 5a 2a 6e e9 2a 6c d3 6e bd 8d 7a c2 f4 b8 26 46 4f 44 81 27 0c fb 75 18 c5 ea b4 92 c6 bb 06 d5 d8 83 f9 57 03 79 f7 68 db 81 b6 80 53 30 22 a8 6f 7b 6f df 38 83 21 9c 7a b0 1a 2e 91 fc 59 a4 95 d3 e3 e2 49 6c 56 dd 13 1e c8 8e 74 15 99 7f 40 e0 06 d5 fd 58 dc 58 04 04 18 4e cf f5 27 29 ce 58 48 de 0e 0f 04 a1 66 f1 07 e5 04 f4 08 c9 92 d6 98 12 46 96 5d 5a 24 6a 9d 98 57 88 50 fe 76 01 18 a2 90 de 7d ac 02 0a 6f 4a e4 b6 e0 d2 f4 76 62 1a 78 37 87 fe ea 7b ab 17 91 2c d6 8b ec 38 a5 b1 12 e4 d6 db 5c 35 32 21 c7 84 dc e0 60 a1 b5 f5 ad 92 14 14 0d 12 93 b2 69 cf e7 3d 41 83 b6 3f 70 4b 15 15 e6 a2 21 40 f0 e5 af 9d b6 1e de a8 4e f4 ac bc 66 33 a1 6b 50 ce 99 f1 06 2a 78 49 98 74 4c 7e 01 5e cf dc a4 e9 a2 6c 48 c9 37 e6 68 b8 c1 34 5a 75 89 cc 05 5f 30 0e 7a cd 59 0e eb 44 b0 64 63 00 29 f3 84 9a 50 05 d2 e9 0f c4 3a 15 b0 2b 85 53 58 b9 05 c9 99 9c 78 51 67 bc 43 af 90 b5 eb 01 c6 54 99 1c fe c0 32 d8 5e cf 79 30 9e 27 00 42 ff 8e 06 d2 23 5b 06 f3 44 5f 66 4f d0 cd c5 1d e4 36 2e ba 5c dd 7b d6 ff 59 7c 94 45 a6 d4 fd 83 aa fa f6 94 69 16 fc 7c e4 83 06 c9 d6 43 fc ea 1c ed 1e e1 5a 5a f1 a4 88 38 a9 d6 7b ae 5b e7 db 28 58 46 69 de 9b ff c3 d5 e9 b3 e3 f8 d8 e9 17 2f 3b 72 c1 0b 6b a0 6e 90 02 e0 db da b8 74 6a 00 3f 70 98 b4 70 a8 1a 28 03 bb 5e a7 86 04 76 28 05 50 6c 09 b3 8a cc 59 c6 ec fc fe 2b 56 42 5d 3c c2 e0 08 58 9e 7f 9d 31 e4 cd 98 bf bc 15 da 39 76 83 7f a1 22 2b 24 76 37 04 78 b2 5e 92 a9 07 ad 3c 76 22 ab 60 68 79 f2 74 b4 fe fc 20 a7 9b 6a 4b 22 63 a6 7e 02 d4 75 79 19 50 86 b2 e0 64 eb 3c e2 ba 10 31 b9 71 8d 6f 64 d8 fe c1 38 5c 74 c5 7c a9 11 c0 85 c6 b2 db 78 bc dd 0c ea 3e 37 d2 a6 58 90 15 75 d5 db e0 8f 1b 23 43 6c b3 78 31 5e f1 47 92 2e 48 b1 96 3f a0 d8 d2 21 f8 74 28 66 f7 c5 e1 78 96 f9 53 01 82 52 e4 e3 65 d3 ae f7 5c 9b b6 10 a6 e0 85 b5 02 ab 27 ac db dc 51 14 8b 38 6b fa 85 6c 7b 8c eb 31 54 5f f3 d6 90 9a b1 76 34 c2 30 37 12 18 39 dc 0f 05 06 21 41 d7 c8 48 78 33 86 ef 18 b1 1e 5c b4 6f c3 d8 07 bf 4c f6 9a cb bd f2 55 c2 8d bb 8f ae a5 a5 e2 6e 42 8f d1 aa b0 b0 e5 72 e1 d8 94 4d 6c 34 15 ab 2c 59 59 d7 b3 2e 12 e8 f0 24 bf 26 cb 4b 56 03 a1 a2 40 0e 81 4e c6 2e 57 f0 84 15 74 9d fa ed ba f2 8b b7 3d a3 cc 79 44 18 6e 2b 19 54 64 58 6c 56 f1 8a 72 c0 7c c6 1f 97 d4 5a 01 f9 c3 a7 f4 93 f0 47 0d 0c 0b 07 55 d9 6a 23 c6 43 22 5b 3f b6 81 66 ce f8 72 2b a2 d7 12 59 49 f1 e2 35 18 26 7e 33 a3 d0 16 42 06 38 e4 1c 96 d8 b2 ca 99 d9 7b fc 3f 91 d8 1c fe f0 d5 cb 57 32 30 01 98 95 49 94 2b fb 31 5a 15 3a ba 7c ee 00 e8 69 69 "
        KvStore.putString("PersonSecretCacheData", Gson().toJson(currentSecret))
        Handler(Looper.getMainLooper()).post {
            showToast(
                String.format(
                    "已为主机用户（%s）绑定该密钥",
                    currentSecret?.name
                )
            )
        }
        SafetyTool.instance.savePerson(currentSecret)
        SafetyTool.instance.importPerson(currentSecret)
    }

    /**
     * 打开试用密钥选择
     */
    private fun startTestSecretSelect() {
        // The trial flag is stored before the picker opens, so onResume hides the welcome card
        // from then on.
        KvStore.putInt("is_test_secret", BuyType.Test.ordinal)
        val intent = Intent(this, SeedSelectActivity::class.java)
        startActivity(intent)
    }

    /**
     * 打开量子密钥选择
     */
    private fun openPersonSecrets() {
        // Started without a request code, so nothing comes back to onActivityResult.
        startActivity(Intent(this, PersonSecretsActivity::class.java))
    }

    /**
     * Toggles the device. When not reading, it asks for permission: a result of 0 opens the
     * device, -1 shows a failure toast and closes, and any other value shows a permission dialog
     * and returns without closing. A non-zero connection state returns early without touching the
     * device. When reading, it stops the reader and closes.
     */
    private fun openUsbDevice() {
        if (!reading) {
            if (MyApplication.appHelper.connectionState != 0) {
                return
            }
            val result = MyApplication.appHelper.requestPermission()
            if (result != -1) {
                if (result == 0) {
                    openDevice()
                } else {
                    val dialog = AlertDialog.Builder(this)
                    dialog.setIcon(R.drawable.icon)
                    dialog.setTitle("未授权限")
                    dialog.setMessage("确认退出吗？")
                    dialog.setPositiveButton("确定") { dialogInterface, _ -> dialogInterface.dismiss() }
                    dialog.setNegativeButton("返回") { dialogInterface, _ -> dialogInterface.cancel() }
                    dialog.show()
                }
                return
            } else {
                Toast.makeText(this, "Open failed!", Toast.LENGTH_SHORT).show()
            }
        } else {
            //关闭设备
            reading = false
            // The pause gives readUsbData time to leave its loop before closeDevice releases the
            // port beneath it.
            try {
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        closeDevice()
    }

    /**
     * Fails with a toast when no device is attached or the helper cannot open it. Otherwise
     * reading is set before the reader thread starts, so its loop does not exit at once. Dual mode
     * then asks for this phone's role, while single mode sends the master frame with role number 0
     * right away.
     */
    private fun openDevice() {
        val helper = MyApplication.appHelper
        if (helper.device == null) {
            Toast.makeText(this, "Open failed!", Toast.LENGTH_SHORT).show()
            return
        }
        if (!helper.openDevice()) {
            Toast.makeText(this, "Initialization failed!", Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(this, "Device opened", Toast.LENGTH_SHORT).show()
        reading = true
        val recvThread = Thread({ readUsbData() }, "read_usb_data")
        recvThread.start()
        if (dualMode) {
            //双机模式
            showRoleDialog()
        } else {
            sendConfigPacket(true, 0)
        }
    }

    /**
     * Releases the device through the shared helper; reached after the reader is stopped or after
     * a failed permission request.
     */
    private fun closeDevice() {
        val helper = MyApplication.appHelper
        helper?.close()
    }

    /**
     * Runs on its own thread while reading is true, polling readPort into a 4096-byte buffer and
     * appending each chunk as hex text. A non-positive read with an empty buffer just polls again,
     * so delivery happens only on a quiet read after data whose end matches the trailer. After
     * delivery the loop stops and the buffer is cleared, so each opened session yields one key.
     */
    private fun readUsbData() {
        val buffer = ByteArray(4096)
        while (reading) {
            val readLength = MyApplication.appHelper.readPort(buffer, buffer.size)
            if (readLength <= 0) {
                val containData = receiveBuffer.isNotEmpty()
                if (!containData) {
                    continue
                } else {
                    // A burst whose last frame does not end with the trailer "69 69" stays in
                    // receiveBuffer, and later reads append to it.
                    if (!receiveBuffer.endsWith("69 69") && !receiveBuffer.endsWith("69 69 ")) {
                        continue
                    }
                }
                // Here receiveBuffer holds everything received since the last delivery, ending
                // with the trailer; dual mode binds it to a person, single mode asks for a file
                // name.
                if (dualMode) {
                    // 双机模式时接收到密钥保存到内存
                    bindSecret(receiveBuffer)
                } else {
                    /* 单机模式下生成密钥文件 */
                    saveKeyFile(receiveBuffer)
                }
                reading = false
                receiveBuffer = ""
            } else {
                val data = BytesUtil.toHexString(buffer, readLength)
                // receiveBuffer only grows here and is reset only after delivery, so a frame split
                // across several reads is joined into one string.
                receiveBuffer += data
                Log.e(TAG, ">>>>>> recv测试 == $readLength")
            }
        }
    }

    /**
     * Called from the reader thread, so the name dialog is built inside runOnUiThread. bound is
     * set before the dialog shows, so a later onResume does not prompt again. The name is limited
     * to 8 characters, an empty name is refused with a toast, and the file is saved as the name
     * plus FileUtils.keyExtension with the hex text as content.
     */
    private fun saveKeyFile(recv: String) {
        if (keyMethodDialog != null && keyMethodDialog!!.isShowing) {
            keyMethodDialog!!.dismiss()
        }
        bound = true
        runOnUiThread {
            val dialog = MaterialDialog(this)
            dialog.title(R.string.dialog_title_name)
            dialog.input(
                hint = "输入密钥文件名字",
                prefill = "",
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                maxLength = 8,
                waitForPositiveButton = false,
                allowEmpty = false,
                callback = { _, text -> Log.d(TAG, text.toString()) }
            )
            dialog.positiveButton(R.string.dialog_ok) {
                val editText = it.getInputLayout().editText
                val name = editText?.text.toString()
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入密钥文件名字")
                    return@positiveButton
                }
                ResourceHelper.getInstance().saveFile(
                    name + FileUtils.keyExtension, recv
                )
            }
            dialog.show()
            dialog.cancelable(false)
        }
    }

    /**
     * 弹出配置项
     */
    private fun showKeyMethodDialog() {
        // Built once and reused, so later calls only show it again if it is hidden. Each button
        // sets dualMode before calling openUsbDevice, because openDevice and readUsbData branch on
        // it.
        if (keyMethodDialog == null) {
            keyMethodDialog = AlertDialog.Builder(this)
                .setTitle("请选择量子密钥获取方式")
                .setCancelable(false)
                .setNegativeButton("保存密钥文件") { dialog, which ->
                    dualMode = false
                    openUsbDevice()
                }
                .setPositiveButton("双机分发") { dialog, which ->
                    dualMode = true
                    openUsbDevice()
                }
                .create()
        }
        if (keyMethodDialog != null && !keyMethodDialog!!.isShowing) {
            keyMethodDialog!!.show()
        }
    }

    /**
     * 双机分发时选择本机作为主机或从机
     */
    private fun showRoleDialog() {
        // Built once and reused. The host button opens the person picker (request 2), whose result
        // sends the master frame; the slave button asks for the host's command instead.
        if (roleDialog == null) {
            roleDialog = AlertDialog.Builder(this)
                .setTitle("该手机作为哪个设备？")
                .setCancelable(false)
                .setNegativeButton("主机") { dialog, which ->
                    openSlaveSecretSelect()
                }
                .setPositiveButton("从机") { dialog, which ->
                    binding.tvQuantumCommand.visibility = View.INVISIBLE
                    val builder = MaterialDialog(this)
                    builder.title(R.string.dialog_title_command)
                    builder.input(
                        hint = "输入主机的指令",
                        prefill = null,
                        waitForPositiveButton = true,
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        maxLength = 8,
                        allowEmpty = false
                    ) { dialog1: MaterialDialog, text: CharSequence ->
                        if (BytesUtil.isHexString(text.toString())) {
                            // parseUnsignedInt accepts up to eight hex digits, so values above
                            // 7fffffff become negative ints: ffffffff gives -1, abs gives 1, role
                            // number 1. This matches what the host computes from uuid -1, which it
                            // shows as ffffffff.
                            uuid = Integer.parseUnsignedInt(text.toString(), 16)
                            val roleNum = abs(uuid) % 255
                            sendConfigPacket(false, roleNum)
                        } else {
                            showToast("请检查指令")
                        }
                    }
                    builder.positiveButton(R.string.dialog_ok)
                    builder.negativeButton(R.string.dialog_cancel)
                    builder.show()
                }
                .create()
        }
        if (roleDialog != null && !roleDialog!!.isShowing) {
            roleDialog!!.show()
        }
    }

    /**
     * Launched with type 2 and request code 2, which onActivityResult treats as the host's choice.
     */
    private fun openSlaveSecretSelect() {
        val intent = Intent(this, PersonSecretsActivity::class.java)
        intent.putExtra("type", 2)
        startActivityForResult(intent, 2)
    }


    /**
     * 配置串口并发送指令
     */
    private fun sendConfigPacket(isMaster: Boolean, roleNum: Int) {
        // Reopens the port at 460800 baud, 8 data bits, 1 stop bit, no parity and no flow control
        // before every write. The role number must lie in 0..255. Callers pass abs(uuid) % 255,
        // which is at most 254. abs(Int.MIN_VALUE) stays negative, so that uuid yields a negative
        // remainder and is refused here.
        val helper = MyApplication.appHelper
        if (helper == null) {
            showToast("检查设备是否异常")
            return
        }
        if (roleNum < 0 || roleNum > 255) {
            showToast("指令无效, 请检查")
            return
        }
        val baudRate = 460800
        val dataBit: Byte = 8
        val stopBit: Byte = 1
        val parity: Byte = 0
        val flowControl: Byte = 0
        val log = "baudRate = $baudRate,dataBit = $dataBit,stopBit = $stopBit,parity = $parity,flowControl =$flowControl"
        Log.i("11111", log)
        val result = helper.openPort(baudRate, dataBit, stopBit, parity, flowControl)
        if (result) {
            // The 8-byte frame is eb 90, then the role number, the role byte (3c master, c3 slave)
            // and the sub-command (69 dual, 96 single). It ends with 00 and the length 0x0300
            // split big-endian into 03 00. Single mode on open therefore sends eb 90 00 3c 96 00
            // 03 00.
            val subCommand: Byte = (if (dualMode) 0x69 else 0x96).toByte()
            val role = ((if (isMaster) 0x3c else 0xc3) and 0xff).toByte()
            val len = 0x0300
                .toShort()
            val highLen = (len.toInt() shr 8).toByte()
            val lowLen = (len.toInt() shr 0).toByte()
            val writeBytes =
                byteArrayOf(0xeb.toByte(), 0x90.toByte(), roleNum.toByte(), role, subCommand, 0x00, highLen, lowLen)
            val wlen = helper.writePort(writeBytes, 8)
            Log.i("Pre", "wirteData retval = $wlen")
        } else {
            Toast.makeText(this, "Config failed!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Must run on the main thread; the reader-thread callers reach it through a Handler post or
     * runOnUiThread.
     */
    private fun showToast(hint: String) {
        Toast.makeText(this, hint, Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * Log tag shared by the reader thread and the file-name dialog.
         */
        val TAG: String = SecretActivity::class.java.simpleName
    }
}
