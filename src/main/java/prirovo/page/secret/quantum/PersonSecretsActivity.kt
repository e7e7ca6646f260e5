/*
 * Lists the saved person secret entries and, depending on the "type" extra, lets the user make one
 * person active, bind the incoming secret to a person, or pick a person and return it to the
 * caller. onCreate reads the extras, loads the list from PersonSecretCache and hands it to
 * PersonSecretAdapter, whose callbacks lead to the dialogs and handlers below. Each change edits
 * `persons` in place, pushes it to the adapter with setModels and usually rewrites the whole list
 * to the cache. Adapter positions index straight into `persons`, and `position` with
 * `pendingPerson` carry state across the KeySelectActivity round trip.
 */
package prirovo.page.secret.quantum

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.prirovo.qcore.QcoreJni
import com.belvebex.trime.R

import prirovo.SafetyTool
import prirovo.page.resource.FileUtils
import prirovo.page.secret.key.KeySelectActivity

class PersonSecretsActivity : AppCompatActivity() {
    private var secret: String? = null
    private lateinit var dataStore: PersonSecretCache
    private lateinit var adapter: PersonSecretAdapter
    /**
     * Mode from the "type" extra: 0 makes a tapped person active, 1 binds `secret` to the tapped
     * person, 2 returns the tapped person to the caller; any other value makes taps do nothing.
     */
    private var type = 0
    private var pendingPerson: PersonSecretModel? = null
    /**
     * Comes from the "uuid" extra with a default of 0, and bindKey treats 0 as "no uuid to match".
     */
    private var uuid: Int? = 0
    /**
     * Adapter positions are used as indexes into this list, so it must stay in the same order as
     * the models last given to the adapter.
     */
    private var persons: MutableList<PersonSecretModel>? = ArrayList()
    /**
     * Tags the KeySelectActivity launch so onActivityResult handles only that reply.
     */
    private val requestCode = 1
    /**
     * Set by startKeySelect and read back in onActivityResult, together with pendingPerson; it
     * stays -1 until a key update starts.
     */
    private var position = -1

    /**
     * Sends each adapter event to its handler; a long click with a null person is ignored, so it
     * cannot open a delete dialog.
     */
    private fun createAdapterListener(): PersonSecretAdapter.PersonSecretActionListener {
        return object : PersonSecretAdapter.PersonSecretActionListener {
            override fun onUpdate(position: Int, person: PersonSecretModel) {
                startKeySelect(position, person)
            }

            override fun onEdit(position: Int, person: PersonSecretModel) {
                editPerson(position, person)
            }

            override fun onItemClick(position: Int, person: PersonSecretModel) {
                handleSelect(position, person)
            }

            override fun onItemLongClick(position: Int, person: PersonSecretModel?) {
                if (person != null) {
                    confirmDelete(position, person)
                }
            }
        }
    }

    private fun editPerson(position: Int, person: PersonSecretModel) {
        showEditDialog(true, person, position)
    }

    /**
     * Used for adding (isEdit false, person null, position -1) and for renaming; the input is
     * capped at 8 characters, and an empty or duplicate name only shows a toast and leaves the
     * list untouched.
     */
    private fun showEditDialog(isEdit: Boolean, person: PersonSecretModel?, position: Int) {
        var defaultName = ""
        if (person != null && !TextUtils.isEmpty(person.name)) {
            defaultName = person.name
        }
        MaterialDialog(this).show {
            title(R.string.dialog_title_name)
            input(hint = "输入名字", prefill = defaultName, inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS, maxLength = 8) { materialDialog, charSequence ->
                val inputString = charSequence.toString()
                if (TextUtils.isEmpty(inputString)) {
                    showToast("请输入姓名")
                    return@input
                }
                // The check runs against every entry, the one being renamed included, using an
                // exact, case-sensitive match.
                if (hasPersonNamed(inputString)) {
                    showToast("该用户已存在，请重新输入")
                    return@input
                }
                if (isEdit && person != null) {
                    person.name = inputString
                    persons!![position] = person
                    adapter.setModels(persons)
                } else {
                    // New entries start with uuid 0, so a later bindKey gives them the incoming
                    // uuid.
                    val newPerson = PersonSecretModel(0, inputString)
                    newPerson.version = 0
                    persons!!.add(newPerson)
                    adapter.setModels(persons)
                }
                // Both branches end here, so the whole list is written back to the cache after
                // each add or rename.
                dataStore.savePersonSecrets(PersonSecretData(persons))
            }
            positiveButton(R.string.dialog_ok)
            negativeButton(R.string.dialog_cancel)
        }
    }

    /**
     * Returns false for a null name or an empty list; otherwise it scans linearly and stops at the
     * first equal name.
     */
    private fun hasPersonNamed(name: String?): Boolean {
        if (persons != null && persons!!.size != 0) {
            for (existingPerson in persons!!) {
                if (name != null && name == existingPerson.name) {
                    return true
                }
            }
        }
        return false
    }

    private fun confirmDelete(position: Int, person: PersonSecretModel) {
        val builder = AlertDialog.Builder(this)
        val message = String.format("是否删除该用户", person.name)
        builder.setTitle("温馨提示").setMessage(message)
            .setNegativeButton("取消", DeleteCancelListener)
        // Before removing a person who is not in single mode, its pool is released in QcoreJni by
        // uuid; single-mode entries skip that native call. The entry is then removed, shown and
        // saved.
        builder.setPositiveButton("删除") { dialogInterface, i ->
            if (!person.isSingleMode) {
                QcoreJni.instance.removePool(person.uuid)
            }
            persons?.remove(person)
            adapter.setModels(persons)
            dataStore.savePersonSecrets(PersonSecretData(persons))
        }
        builder.show()
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Position and model both come from the adapter tap, and `type` alone picks the action.
     */
    private fun handleSelect(position: Int, model: PersonSecretModel) {
        when (type) {
            0 -> selectPersonOnly(position, model)
            1 -> bindKey(position, model)
            2 -> finishWithSelection(position, model)
        }
    }

    private fun finishWithSelection(position: Int, model: PersonSecretModel) {
        markSelected(position, model)
        finish()
    }

    private fun bindKey(position: Int, model: PersonSecretModel) {
        // Rejects only when both uuids are non-zero and differ. For example, model 5 with incoming
        // 7 is rejected; model 0 with incoming 7 goes ahead and takes 7; model 5 with incoming 0
        // goes ahead and keeps 5.
        if (model.uuid != 0 && (uuid == null || uuid != 0) && (uuid == null || uuid != model.uuid)) {
            val message = String.format("您选择的用户uuid不匹配，请重新选择", model.name)
            showToast(message)
            return
        }
        val builder = AlertDialog.Builder(this)
        var message = String.format("是否为此用户（%s）绑定该密钥", model.name)
        if (!TextUtils.isEmpty(model.secretStr)) {
            message = String.format("用户（%s）已经绑定过密钥，是否重新绑定新密钥", model.name)
        }
        builder.setTitle("温馨提示").setMessage(message)
            .setNegativeButton("取消", BindCancelListener)
        builder.setPositiveButton("绑定") { dialogInterface, i ->
            if (model.uuid == 0) {
                model.uuid = uuid!!
                model.version = 0
            } else {
                model.version += 1
            }
            model.secretStr = secret
            persons!![position] = model
            // markSelected also writes the list to the cache, so the new secret is stored before
            // SafetyTool saves and imports the person.
            markSelected(position, model)
            val tip = String.format("已为用户（%s）(%d)绑定该密钥", model.name, model.uuid)
            showToast(tip)
            SafetyTool.instance.savePerson(model)
            SafetyTool.instance.importPerson(model)
            // The caller only learns that a bind happened; finish adds "select_person" only in
            // mode 2, so nothing more is attached here.
            val intent = Intent()
            intent.putExtra("isBind", true)
            setResult(RESULT_OK, intent)
            finish()
        }
        builder.show()
    }

    private fun selectPersonOnly(position: Int, model: PersonSecretModel) {
        // Tapping the already selected person does nothing, so the same person is not re-imported
        // and seeds are not deselected again. Its flag tells it, as persons may share a uuid.
        if (model.isSelected) {
            return
        }
        markSelected(position, model)
        SafetyTool.instance.importPerson(model)
        SafetyTool.instance.deselectSeeds()
    }

    /**
     * The list position and the person are kept in fields because the key file arrives later in
     * onActivityResult.
     */
    private fun startKeySelect(position: Int, person: PersonSecretModel) {
        this.position = position
        pendingPerson = person
        val intent = Intent(this, KeySelectActivity::class.java)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Keeps at most one entry flagged: every flag is cleared first and then only the entry at
     * `position` is set. The refreshed list is then shown and saved.
     */
    private fun markSelected(position: Int, model: PersonSecretModel) {
        for (person in persons!!) {
            person.isSelected = false
        }
        persons!![position].isSelected = true
        adapter.setModels(persons)
        dataStore.savePersonSecrets(PersonSecretData(persons))
    }

    /**
     * In mode 2, every way of closing the screen, the home button included, returns the first
     * selected person as "select_person" with RESULT_OK; if no one is selected, no result is set.
     */
    override fun finish() {
        if (type == 2) {
            for (m in persons!!) {
                if (m.isSelected) {
                    val intent = Intent()
                    intent.putExtra("select_person", m)
                    setResult(RESULT_OK, intent)
                    break
                }
            }
        }
        super.finish()
    }

    override fun onActivityResult(requestCodeInput: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCodeInput, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCodeInput == requestCode) {
                // Runs only for an OK reply to the key request that names a file; the file's text
                // becomes the new secret of the entry at the stored position.
                if (data != null && data.getStringExtra("fileFullName") != null) {
                    val fileText = FileUtils.readFileText(data.getStringExtra("fileFullName"))
                    Log.i(TAG, "updateNewSign,>>>>>> data length = ${fileText?.length ?: 0}")
                    val tip: String
                    if (TextUtils.isEmpty(fileText)) {
                        tip = "密钥更新失败！"
                    } else {
                        persons?.get(position)!!.secretStr = fileText
                        if (pendingPerson != null) {
                            // The version is one above the pending person's version at the time
                            // the key selection started.
                            persons?.get(position)!!.version = pendingPerson!!.version + 1
                        }
                        adapter.setModels(persons)
                        pendingPerson = persons?.get(position)
                        // Only a selected person is saved and registered with SafetyTool and gets
                        // the success toast; for any other entry the new secret is only shown in
                        // the list, and the method returns without a toast.
                        if (pendingPerson == null) {
                            return
                        }
                        if (!pendingPerson!!.isSelected) {
                            return
                        }
                        SafetyTool.instance.savePerson(pendingPerson)
                        SafetyTool.instance.registerPerson(pendingPerson)
                        tip = "密钥已更新！"
                    }
                    showToast(tip)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = getIntent()
        uuid = intent.getIntExtra("uuid", 0)
        secret = intent.getStringExtra("secret")
        type = intent.getIntExtra("type", 0)
        dataStore = PersonSecretCache()
        persons = dataStore.loadPersonSecrets()

        // In modes 1 and 2 the first single-mode entry is dropped from the list; otherwise it is
        // moved to the front. The break after the first match keeps the index loop valid after the
        // list changes.
        if (persons != null && persons!!.size > 0) {
            //绑定密钥、选择用户时不显示单机模式用户
            if (type == 1 || type == 2) {
                for (i in persons!!.indices) {
                    if (persons!![i].isSingleMode) {
                        persons!!.removeAt(i)
                        break
                    }
                }
            } else {
                //其他场景，删除单机模式，再排到第一个
                for (i in persons!!.indices) {
                    val model = persons!![i]
                    if (model.isSingleMode) {
                        persons!!.removeAt(i)
                        persons!!.add(0, model)
                        break
                    }
                }
            }
        }

        setContentView(R.layout.activity_person_secrets)
        val toolbar = findViewById<Toolbar>(R.id.toolBar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        val rv = findViewById<RecyclerView>(R.id.secretsRecyclerView)
        val manager = LinearLayoutManager(this)
        rv.setLayoutManager(manager)
        adapter = PersonSecretAdapter(this)
        adapter.setListener(createAdapterListener())
        rv.setAdapter(adapter)
        // The first fill passes `type` along with the list; later refreshes use setModels.
        adapter.setModelsWithMode(persons, type)

        // The add button opens the dialog in add mode, where position -1 is never used.
        findViewById<Button>(R.id.btnAdd).setOnClickListener { showEditDialog(false, null, -1) }
    }

    /**
     * The home arrow goes through the overridden finish, so in mode 2 it also returns the
     * selection, and the item is still passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val TAG = "PersonSecretsActivity"
    }

    /**
     * Both cancel listeners only dismiss their dialog and leave the list and the cache unchanged.
     */
    private object DeleteCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object BindCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
