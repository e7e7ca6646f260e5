/*
 * Shows the home screen: three cards lead to the key, input-settings and resource screens, and a
 * link opens the privacy policy. onCreate wires the click handlers. It also shows a policy dialog
 * until an agreement flag is stored in KvStore. onResume rereads the selected person and trial
 * seed from SafetyTool whenever the screen returns, so a choice made in SecretActivity shows on
 * return. The resource card is enabled only when a person is selected.
 */
package prirovo.page.home

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.belvebex.trime.R
import com.belvebex.trime.SettingsActivity
import com.belvebex.trime.binding.ActivityHomeBinding
import prirovo.SafetyTool
import prirovo.page.resource.ResourceActivity
import prirovo.page.secret.SecretActivity
import prirovo.util.KvStore

/**
 * 首页
 * 显示当前选择的单机密钥、试用密钥或人员密钥
 */
class HomeActivity: AppCompatActivity() {
    /**
     * Assigned in onCreate; onResume can use it because the activity lifecycle always runs
     * onCreate before onResume.
     */
    private lateinit var binding: ActivityHomeBinding
    private val privacyUrl = "https://www.app.example/privacy"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home)
        // 点击密钥跳转到密钥设置
        binding.cardSecret.setOnClickListener {
            startActivity(Intent(this, SecretActivity::class.java))
        }
        // 点击打开输入法设置
        binding.cardInput.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        // 点击打开资源管理页面
        binding.cardResource.setOnClickListener {
            startActivity(Intent(this, ResourceActivity::class.java))
        }
        // 查看隐私政策
        binding.tvPolicy.setOnClickListener {
            // 隐式Intent，调用通用浏览器
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(privacyUrl)
            startActivity(intent)
        }
        // onCreate also runs after the activity is recreated, for example after rotation, so the
        // dialog keeps coming back until the user agrees.
        if (!KvStore.getBoolean("has_shown_policy_dialog")) {
            showPolicyDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        val seed = SafetyTool.instance.loadSelectedSeed()
        val person = SafetyTool.instance.getSelectedPerson()
        // A selected person takes precedence over a trial seed. Without a person, only the trial
        // seed is shown, if there is one, and the resource card is disabled.
        if (person == null) {
            val color = if (seed == null) {
                binding.tvSecret.text = "还未选择试用密钥"
                Color.parseColor("#D96156")
            } else {
                // no is zero-based, so a seed with no 0 is shown as 试用密钥1.
                binding.tvSecret.text = "试用密钥${seed.no + 1}"
                Color.parseColor("#2F2F3F")
            }
            binding.tvSecret.setTextColor(color)
            binding.cardResource.isEnabled = false
            binding.tvResourceDesc.text = "试用密钥暂不支持该功能"
            binding.cardResource.setCardBackgroundColor(Color.parseColor("#2F2F3F"))
        } else {
            binding.tvSecret.text = if (person.isSingleMode) "单机保存的密钥" else person.name
            binding.tvSecret.setTextColor(Color.parseColor("#2F2F3F"))
            binding.cardResource.isEnabled = true
            binding.tvResourceDesc.text = "媒体文件及文档加密"
            binding.cardResource.setCardBackgroundColor(Color.parseColor("#169D45"))
        }
    }

    // 点击退出时关闭页面，同意后保存标记，下次启动无需再次显示
    private fun showPolicyDialog() {
        // The dialog body is a WebView that loads the same policy page as the link. Only 同意 stores
        // the flag, so closing the dialog with back or an outside tap leaves it unset and the
        // dialog shows again next time.
        val webView = WebView(this)
        webView.loadUrl(privacyUrl)
        MaterialAlertDialogBuilder(this)
        .setNegativeButton("退出") { _, _ ->
            this.finish()
        }.setPositiveButton("同意") { dialog, _ ->
            dialog.dismiss()
            KvStore.putBoolean("has_shown_policy_dialog", true)
        }
            .setView(webView)
            .show()
    }
}
