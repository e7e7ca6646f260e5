/*
 * Screen that lists the stored seeds, lets the user pick the active one and edit a seed's text. It
 * loads the list once from SeedStore and gives that same list to SeedAdapter. The edit and select
 * handlers change models in place, save the whole list back, and then ask the adapter to redraw.
 * Selecting a seed also hands it to SafetyTool.
 */
package prirovo.page.secret.test

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.belvebex.trime.R
import prirovo.SafetyTool

class SeedSelectActivity : AppCompatActivity() {
    private val store = SeedStore()
    private var adapter: SeedAdapter? = null
    private var seeds: MutableList<SeedModel> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seed_select)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolBar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        // The adapter shares this list object, so handlers must change it in place rather than
        // replace it, or the rows would show stale data.
        seeds = store.loadSeeds()
        val listView = findViewById<RecyclerView>(R.id.secretsRecyclerView)
        listView.layoutManager = LinearLayoutManager(this)
        adapter = SeedAdapter(this).apply {
            setListener(createListener())
        }
        listView.adapter = adapter
        adapter?.setSeeds(seeds)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun createListener(): SeedActionListener {
        return object : SeedActionListener {
            override fun onEdit(seedNo: Int, model: SeedModel) {
                showEditDialog(seedNo, model)
            }

            override fun onSelect(seedNo: Int, model: SeedModel) {
                selectSeed(seedNo, model)
            }
        }
    }

    private fun showEditDialog(seedNo: Int, model: SeedModel?) {
        val dialog = MaterialDialog(this)
        dialog.title(R.string.dialog_title_seed)
        // The callback runs when the user confirms. An empty entry shows a toast and changes
        // nothing. Otherwise the model whose no equals the row position is updated. If no model
        // matches, the list is still saved and redrawn unchanged.
        dialog.input(
            hint = "输入种子",
            prefill = model?.seed?.toString(Charsets.UTF_8),
            inputType = android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            maxLength = 16,
            callback = { _, seed ->
                val newSeedStr = seed.toString()
                if (TextUtils.isEmpty(newSeedStr)) {
                    showToast("种子不能为空")
                    return@input
                }
                seeds.find { it.no == seedNo }?.let {
                    // Pad with zeros or truncate to exactly 16 bytes
                    val bytes = newSeedStr.toByteArray(Charsets.UTF_8)
                    // Seeds are kept as exactly 16 bytes. Typing "abc" gives those 3 bytes
                    // followed by 13 zero bytes. Multibyte characters can make the UTF-8 form
                    // longer than 16 bytes even within the 16-character limit, and then only the
                    // first 16 bytes are kept.
                    val seedBytes = ByteArray(16)
                    for (i in 0 until 16) {
                        if (i > bytes.lastIndex) {
                            seedBytes[i] = 0
                        } else {
                            seedBytes[i] = bytes[i]
                        }
                    }
                    it.seed = seedBytes
                }
                store.saveSeeds(SeedListData(seeds))
                adapter?.notifyDataSetChanged()

            }
        )
        dialog.positiveButton(R.string.dialog_ok)
        dialog.negativeButton(R.string.dialog_cancel)
        dialog.show()
    }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    private fun selectSeed(seedNo: Int, model: SeedModel) {
        for (item in seeds) {
            // Only models whose no equals seedNo stay selected and all others are cleared. The
            // choice is saved so the next load restores it.
            item.isSelected = (item.no == seedNo)
        }
        store.saveSeeds(SeedListData(seeds))
        this.adapter?.notifyDataSetChanged()

        // SafetyTool is updated after the list is saved, in this order: clear the current person,
        // load keys from the chosen seed, then deselect persons.
        SafetyTool.instance.clearCurrentPerson()
        SafetyTool.instance.loadSeedKeys(model)
        SafetyTool.instance.deselectPersons()

    }
}
