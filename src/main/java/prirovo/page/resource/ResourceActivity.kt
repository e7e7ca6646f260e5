/*
 * Lists encrypted resource files and lets the user import a document through the system picker,
 * encrypt it for the selected person, decrypt it for preview, rename, share, delete, and save the
 * decrypted copy to external storage. The list joins items rebuilt from the secrets directory
 * (typed userKeyName and encrypted again on every load) with items kept by ResourceHelper;
 * saveResourceList writes back only the second kind. selectedItem and selectedIndex are shared by
 * every action and must name the same entry of resourceItems, since handlers dereference
 * selectedItem with !!. A successful decryption refreshes the toolbar and opens showSaveDialog,
 * whose save button either saves at once or requests storage permission and lets
 * onRequestPermissionsResult finish the save.
 */
package prirovo.page.resource

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.prirovo.qcore.QcoreJni
import com.belvebex.trime.R
import com.belvebex.trime.binding.ActivityResourceBinding
import java.io.File
import java.util.Locale
import prirovo.SafetyTool
import prirovo.page.resource.FileUtils as ResourceUtils
import prirovo.page.resource.MimeTypes.INSTANCE as MimeTypes
import prirovo.page.resource.adapter.ResourceAdapter
import prirovo.page.resource.model.ResourceData
import prirovo.page.resource.model.ResourceDataItem
import prirovo.permission.PermissionChecker
import prirovo.permission.PermissionRequest

class ResourceActivity : AppCompatActivity() {

    /**
     * Set in onCreate before bindViews runs; the lateinit view fields below are assigned from it
     * in bindViews, so touching any of them earlier throws.
     */
    private lateinit var binding: ActivityResourceBinding

    private lateinit var bottomToolBarView: View
    private lateinit var preViewTv: TextView
    private lateinit var shareTv: TextView
    private lateinit var deleteTv: TextView
    private lateinit var reNameTv: TextView
    private lateinit var unSignTv: TextView
    private lateinit var resourcesRv: RecyclerView
    private lateinit var resourceAdapter: ResourceAdapter

    /**
     * Selection state used by every toolbar action; selectedIndex is -1 when nothing is selected,
     * and the two are always set together.
     */
    private var selectedItem: ResourceDataItem? = null
    /**
     * Built once by showSaveDialog and reused for every later decryption.
     */
    private var confirmDialog: AlertDialog?=null
    /**
     * Request codes that onActivityResult compares to decide which handler gets the returned
     * Intent.
     */
    private val createDocumentRequest = 10
    private val openDocumentRequest = 11
    /**
     * Backing list for the adapter, newest import at index 0; onCreate replaces it with
     * loadSavedItems' list when that list is non-empty.
     */
    private var resourceItems : ArrayList<ResourceDataItem> = ArrayList()
    private var selectedIndex = -1
    /**
     * Matched in onRequestPermissionsResult to finish a save that was waiting for write
     * permission.
     */
    private val permissionRequestCode = 1

    /**
     * Handles a createDocumentRequest result by writing fixed text into the chosen document; a
     * null URI or a null output stream means nothing is written.
     */
    private fun writePlaceholderToDocument(data: Intent) {
        data.data?.also { uri ->
            Log.d(ResourceActivity::class.java.name, uri.toString())
            contentResolver.openOutputStream(uri)?.use {
                it.write("use ACTION_CREATE_DOCUMENT".toByteArray())
                it.flush()
                it.close()
            }
        }
    }

    /**
     * Both paths are made canonical first, so "..", extra separators or symlinks are resolved
     * before comparing. Example: dirPath "/d", name "a.txt" gives parent "/d", so true;
     * "sub/a.txt" gives parent "/d/sub", false; "../x" gives parent "/", false.
     */
    private fun isDirectChild(dirPath: String, name: String): Boolean {
        val base = File(dirPath).canonicalFile
        val target = File(base, name).canonicalFile
        return target.parentFile == base
    }

    /**
     * Decrypts selectedItem's signFilePath into filesDir/name; needs selectedItem non-null and
     * selectedIndex pointing at it, both of which decryptSelectedItem and the click handler keep.
     */
    private fun decryptToCache(name:String){
        if (!isDirectChild(filesDir.absolutePath, name)) {
            showShortToast("解密失败")
            return
        }
        val cachePath = "${filesDir.absolutePath}/$name"
        val cacheFile = File(cachePath)
        // The empty target is created before the native call and removed on failure, so a failed
        // run leaves no file that updateToolButtons or decryptSelectedItem would take for a ready
        // preview.
        cacheFile.createNewFile()
        // A return of 0 is treated as success; any other value is treated as failure.
        var result = QcoreJni.instance.decryptFile(selectedItem!!.signFilePath,cachePath)
        if (result == 0){
            showShortToast("解密成功，可预览")
            // Recording and persisting the decrypted path lets the next decryptSelectedItem find
            // the file and skip decrypting again.
            selectedItem!!.orignalFilePath = cachePath
            resourceItems.set(selectedIndex,selectedItem!!)
            saveResourceList()
            updateToolButtons(true)
            showSaveDialog()
        }else{
            if (cacheFile.exists()){
                cacheFile.delete()
            }
            showShortToast("解密失败")
        }
    }

    /**
     * Opens the system document picker; the chosen URI comes back in onActivityResult under
     * openDocumentRequest.
     */
    private fun launchFilePicker() {
        val mimeTypes = arrayOf(
                MimeTypes.word,
                MimeTypes.docx,
                MimeTypes.xls,
                MimeTypes.xlsx,
                MimeTypes.ppt,
                MimeTypes.pptx,
                MimeTypes.pdf,
                MimeTypes.txt,
                MimeTypes.jpeg,
                MimeTypes.png,
                MimeTypes.gif,
                MimeTypes.mp3,
                MimeTypes.wav,
                MimeTypes.audio3gp,
                MimeTypes.mpegVideo,
                MimeTypes.video3gp,
                MimeTypes.avi,
                MimeTypes.zip,
                MimeTypes.ics
        )

        Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            addCategory(Intent.CATEGORY_OPENABLE)
            setType("*/*")

        }.also { intent ->
            startActivityForResult(intent, openDocumentRequest)
        }

    }

    /**
     * Picks the output directory and file name for the selected item, then delegates; does nothing
     * when no item is selected.
     */
    private fun decryptSelectedItem() {
        selectedItem?.also {
            // Files carrying keyExtension go to the secrets directory, which loadSavedItems
            // scans. Every other file is decrypted into filesDir.
            if (selectedItem!!.signFilePath.contains(ResourceUtils.keyExtension+ResourceUtils.icsExtension)) {
                decryptToSaveDir(selectedItem!!.fileName.replace(ResourceUtils.icsExtension, ""))
            } else {
                var operName = ""
                // An earlier decryption left orignalFilePath; if that file still exists it is
                // reused without decrypting, otherwise the item is decrypted again into a file
                // with the same last path segment.
                if (!TextUtils.isEmpty(selectedItem!!.orignalFilePath)) {
                    val cachePath = selectedItem!!.orignalFilePath
                    val cacheFile = File(cachePath)
                    if (cacheFile.exists()) {
                        showShortToast("解密成功，可预览")
                        showSaveDialog()
                        return
                    } else {
                        // Example: "/data/files/report.pdf" gives start just past the last "/", so
                        // operName is "report.pdf".
                        val start = cachePath.lastIndexOf("/") + 1
                        val end = cachePath.length
                        operName = cachePath.substring(start, end)
                    }
                } else {
                    // Imported already-encrypted items have a null orignalFilePath, so the name
                    // comes from fileName; "report.pdf"+icsExtension becomes "report.pdf". replace
                    // removes every occurrence, not only a trailing one.
                    operName = selectedItem!!.fileName.replace(ResourceUtils.icsExtension, "")
                }
                decryptToCache(operName)
            }
        }
    }

    /**
     * User-key items are deleted from disk, since they are rebuilt from the secrets directory and
     * never saved to the list; other items vanish by rewriting the saved list without them.
     */
    private fun deleteSelectedItem() {
        selectedItem?.also {
            resourceItems.removeAt(selectedIndex)
            if (ResourceUtils.userKeyName.equals(selectedItem!!.fileType)) {
                ResourceHelper.deleteFile(selectedItem!!.orignalFilePath)
            }else{
                saveResourceList()
            }
            // Clears the selection, hides the toolbar and hands the adapter the list with -1 as
            // the selection.
            selectedItem = null
            selectedIndex = -1
            updateToolButtons(false)
            resourceAdapter.setItemsAndSelection(resourceItems,selectedIndex)
        }
    }

    /**
     * Keeps every entry except user-key ones, so the saved store never holds them and onCreate's
     * addAll cannot duplicate the items that loadSavedItems rebuilt.
     */
    private fun saveResourceList(){
        var savedItems = resourceItems.filter { ResourceUtils.userKeyName != it.fileType }
        ResourceHelper.saveResourceData(ResourceData(ArrayList(savedItems)))
    }

    /**
     * Reads display name, size, last-modified time and MIME type from the first metadata row of
     * the URI; nothing happens when the query returns null or no row.
     */
    private fun importSelectedDocument(data: Intent) {
        data.data?.also { uri ->
            Log.d(ResourceActivity::class.java.name, uri.toString())
            contentResolver.query(uri, null, null, null, null).use {
                if (it != null && it.moveToFirst()) {
                    val name = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    val indexSize = it.getColumnIndex(OpenableColumns.SIZE)
                    // A null size is passed on as the string "Unknown" for formatFileSize.
                    var size = if (it.isNull(indexSize)) "Unknown" else it.getString(indexSize)

                    val modifyTimeIndex = it.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED)
                    val lastModified = it.getString(modifyTimeIndex)
                    val mimeType = it.getString(it.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE))
                    var fileName =""
                    var isEncrypt = false
                    // Naming rule: a name containing icsExtension (case-insensitive) is taken as
                    // already encrypted and kept; any other name gets icsExtension appended, e.g.
                    // "notes.txt" becomes "notes.txt"+icsExtension, and the file is encrypted
                    // below.
                    if (TextUtils.isEmpty(name)){
                        fileName = "未知文件名"

                    }else{
                        if (name.lowercase(Locale.getDefault()).contains(ResourceUtils.icsExtension)){
                            fileName = name
                            isEncrypt = true
                        }else{
                            fileName = name+ ResourceUtils.icsExtension
                        }
                    }
                    var item = ResourceDataItem(mimeType,fileName,ResourceUtils.formatFileSize(size),lastModified)
                    //解密后的内容
                    var orignFilePath = ResourceHelper.getPathFromUri(this,uri)
                    item.orignalFilePath = orignFilePath
                    //加密文件的目录,加密后的内容
                    var cipherPath = orignFilePath
                    // Plain files are encrypted for the selected person's uuid; encryptFile
                    // returns the cipher path, and an empty result stops the import.
                    // Already-encrypted files use their own path as cipher and clear
                    // orignalFilePath, so preview stays hidden until decrypted.
                    if (!isEncrypt){
                        val person = SafetyTool.instance.selectedPerson
                        if (person==null){
                            showShortToast("出现异常，请检查用户选择")
                            return
                        }
                        cipherPath =  QcoreJni.instance.encryptFile(person.uuid, orignFilePath,item.fileName)
                        if (TextUtils.isEmpty(cipherPath)){
                            showShortToast("文件加密失败，请重选")
                            return
                        }
                    }else{
                        item.orignalFilePath = null
                    }
                    item.signFilePath = cipherPath
                    // The new item goes on top, is persisted, and becomes the selection at index 0
                    // so the toolbar acts on it immediately.
                    resourceItems.add(0,item)
                    saveResourceList()
                    selectedIndex = 0
                    selectedItem = item
                    resourceAdapter.setItemsAndSelection(resourceItems,0)
                    Log.d(ResourceActivity::class.java.name,"add item : $item")
                    updateToolButtons(true)
                }
            }
        }
    }

    /**
     * Decrypts into a temporary directory first, then copies the result into secretsDirName, where
     * loadSavedItems will list it as a user-key item on the next launch.
     */
    private fun decryptToSaveDir(name:String){

        val tempDirPath =  "${filesDir.absolutePath}/${ResourceUtils.tempSecretsDirName}"
        if (!isDirectChild(tempDirPath, name)) {
            showShortToast("解密失败")
            return
        }
        val tempSecretDir = File(tempDirPath)
        // Any files already in the temporary directory are deleted first, so it holds only the
        // file being decrypted.
        if (!tempSecretDir.exists()) {
            tempSecretDir.mkdirs()
        } else {
            tempSecretDir.listFiles()?.forEach { it.delete() }
        }

        val cachePath ="$tempDirPath/$name"
        val cacheFile = File(cachePath)
        cacheFile.createNewFile()
        var result = QcoreJni.instance.decryptFile(selectedItem!!.signFilePath,cachePath)
        if (result == 0){
            showShortToast("解密成功，可预览")
            // orignalFilePath points at the copy in secretsDirName, not at the temporary file.
            ResourceUtils.copyFile(cachePath,"${filesDir.absolutePath}/${ResourceUtils.secretsDirName}",name)
            selectedItem!!.orignalFilePath = "${filesDir.absolutePath}/${ResourceUtils.secretsDirName}/$name"
            resourceItems.set(selectedIndex,selectedItem!!)
            saveResourceList()
            updateToolButtons(true)
            showSaveDialog()
        }else{
            if (cacheFile.exists()){
                cacheFile.delete()
            }
            showShortToast("解密失败")
        }
    }

    /**
     * Only RESULT_OK results with non-null data are dispatched, by request code; cancellations and
     * unknown codes are ignored.
     */
    @SuppressLint("Range")
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        resultData?.also {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == createDocumentRequest) {
                    writePlaceholderToDocument(it)
                }else if (requestCode == openDocumentRequest){
                    importSelectedDocument(it)
                }

            }
        }
    }

    /**
     * Builds one user-key item per file in secretsDirName, encrypting each again under the
     * selected person's uuid to fileName+icsExtension and using the returned path as signFilePath
     * for sharing. Returns an empty list when no person is selected or the directory lists no
     * files.
     */
    private fun loadSavedItems():ArrayList<ResourceDataItem>{
        var items = ArrayList<ResourceDataItem>()
        val filePaths = ResourceUtils.listFiles("${filesDir.absolutePath}/${ResourceUtils.secretsDirName}")
        val person = SafetyTool.instance.selectedPerson
        if (person==null){
            showShortToast("出现异常，请检查用户选择")
            return items
        }
        if (filePaths !=null && filePaths.size>0){
            items = ArrayList()
            for (path in filePaths){
                var item = ResourceDataItem()
                val start = path.lastIndexOf("/")+1
                // Example: "dir/k1" gives start 4 and fileName "k1", whose cipher target is
                // "k1"+icsExtension.
                val fileName = path.substring(start)
                val fileNameIcs = fileName+ResourceUtils.icsExtension
                val signFileName =  QcoreJni.instance.encryptFile(person.uuid, path,fileNameIcs)
                item.fileType = ResourceUtils.userKeyName
                item.fileName =fileName
                item.signFilePath = signFileName
                item.orignalFilePath = path
                items.add(item)
            }
        }
        return items
    }

    private fun showLongToast(msg:String){
        Toast.makeText(this,msg,Toast.LENGTH_LONG).show()
    }

    private fun showShortToast(msg:String){
        Toast.makeText(this,msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * All five buttons share listeners from getClickListener, which dispatch on view id.
     */
    private fun bindViews(){
        bottomToolBarView = binding.bottomToolsRootView
        preViewTv = binding.recousePreviewTv
        deleteTv = binding.deleteTv
        shareTv = binding.shareTv
        unSignTv  = binding.unSignTv
        reNameTv  = binding.renameTv
        resourcesRv = binding.recouseRv

        preViewTv.setOnClickListener(getClickListener())
        deleteTv.setOnClickListener(getClickListener())
        shareTv.setOnClickListener(getClickListener())
        unSignTv.setOnClickListener(getClickListener())
        reNameTv.setOnClickListener(getClickListener())
    }

    /**
     * Splits the display name for the prefill: "report.final.pdf"+icsExtension gives name
     * "report.final" and ext ".pdf". Requiring end>0 keeps a name like ".env" whole, with an empty
     * ext.
     */
    private fun showRenameDialog(){
        var name = ""
        var ext = ""
        if (selectedItem!=null&&!TextUtils.isEmpty(selectedItem!!.fileName)){
            name = selectedItem!!.fileName.removeSuffix(ResourceUtils.icsExtension)
            val end = name.lastIndexOf(".")
            if (end>0){
                ext = name.substring(end,name.length)
                name = name.substring(0,end)
            }

        }
        val dialog =   MaterialDialog(this)
        with(dialog){
            title(R.string.dialog_title_name)
            input(hint = "输入文件名", prefill = name, inputType = InputType.TYPE_CLASS_TEXT, callback = { _, text ->
                val name = text.toString()
                if (TextUtils.isEmpty(name)){
                    showShortToast("文件名不能空")
                    return@input
                }
                if (ResourceUtils.userKeyName.equals(selectedItem!!.fileType)){
                    // User-key items are renamed on disk with keyExtension, and the renamed file
                    // is encrypted again under its new name, as loadSavedItems does, so share still
                    // sends the cipher. They are not saved to the list because they are rebuilt
                    // from disk.
                    val rName = ResourceHelper.renameFile(selectedItem!!.fileName,name+ ResourceUtils.keyExtension)
                    selectedItem!!.fileName = name+ ResourceUtils.keyExtension
                    selectedItem!!.orignalFilePath = rName
                    SafetyTool.instance.selectedPerson?.also {
                        selectedItem!!.signFilePath = QcoreJni.instance.encryptFile(it.uuid, rName, selectedItem!!.fileName + ResourceUtils.icsExtension)
                    }
                    resourceItems.set(selectedIndex,selectedItem!!)
                    resourceAdapter.setItems(resourceItems)
                }else{
                    // For other items only the display name changes: input "summary" with ext
                    // ".pdf" becomes "summary.pdf"+icsExtension, while signFilePath keeps pointing
                    // at the same cipher file.
                    selectedItem!!.fileName = name+ext+ ResourceUtils.icsExtension
                    resourceItems.set(selectedIndex,selectedItem!!)
                    resourceAdapter.setItems(resourceItems)
                    saveResourceList()
                }
            }
            )
            positiveButton(R.string.dialog_ok)
            negativeButton(R.string.dialog_cancel)
            show()
        }

    }

    /**
     * Copies the decrypted file at orignalFilePath through saveToDownloads, only when external
     * storage is mounted, and reports the outcome in a toast.
     */
    private fun saveToSdCard(){
        selectedItem?.also {
            if (ResourceUtils.isExternalStorageMounted()){
                if (ResourceUtils.saveToDownloads(selectedItem!!.orignalFilePath)){
                    showLongToast("保存解密文件成功\n可到SD卡的${ResourceUtils.quaKeyDirName}"+"目录查看")
                }else{
                    showShortToast("保存解密文件失败！")
                }
            }else{
                showShortToast("SD卡保护无法写入")
            }

        }

    }
    /**
     * show toggles the whole bar. User-key items hide preview and decrypt; other items show
     * decrypt only when the name contains icsExtension (case-insensitive) and preview only when
     * orignalFilePath exists on disk. With no selection, the button states are left unchanged.
     */
    private fun updateToolButtons(show:Boolean){
        if (show){
            bottomToolBarView.visibility = VISIBLE
        }else{
            bottomToolBarView.visibility = GONE
        }
        if (selectedItem == null){ return }

        if (ResourceUtils.userKeyName.equals(selectedItem?.fileType)){
            preViewTv.visibility = GONE
            unSignTv.visibility = GONE
        }else{
            var name = selectedItem?.fileName!!.lowercase(Locale.getDefault())
            if (name.contains(ResourceUtils.icsExtension)){
                unSignTv.visibility = VISIBLE
            }else{
                unSignTv.visibility = GONE
            }
            var cache = false
            if(!TextUtils.isEmpty(selectedItem!!.orignalFilePath)){
                var cacheFile = File(selectedItem!!.orignalFilePath)
                cache = cacheFile.exists()
            }
            if (cache){
                preViewTv.visibility = VISIBLE
            }else{
                preViewTv.visibility = GONE
            }
        }

    }

    /**
     * Label priority: no person but a seed shows the trial key as seed.no + 1 (seed.no 0 shows 1);
     * no person and no seed shows the no-trial-key text; a person in isSingleMode shows the no-key
     * text; otherwise the person's name is shown.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshSecretLabel() {
        val seed = SafetyTool.instance.loadSelectedSeed()
        val person = SafetyTool.instance.selectedPerson
        var title = "还未选择试用密钥"
        if (person == null && seed!=null) {
            title = "当前选择试用密钥: ${seed.no + 1}"
        } else if (person==null){
            title = "还未选择试用密钥"
        }else if (person.isSingleMode){
            title = "还未选择密钥"
        }else{
            title = "当前选择密钥：${person.name}"
        }
        binding.tvCurSecret.text = title
    }
    /**
     * Preview opens orignalFilePath, the decrypted copy, while share sends signFilePath, the
     * encrypted file, together with the display name.
     */
    fun getClickListener(): View.OnClickListener {
        return View.OnClickListener { v ->
            when (v.id) {
                R.id.recousePreviewTv -> {
                    selectedItem?.also {
                        ResourceUtils.openFile(it.fileType,it.orignalFilePath,this)
                    }

                }

                R.id.deleteTv -> deleteSelectedItem()

                R.id.unSignTv -> decryptSelectedItem()

                R.id.shareTv -> {
                    selectedItem?.also {
                        ResourceUtils.shareFile(it.fileType,it.signFilePath,this,it.fileName)
                    }

                }

                R.id.renameTv -> {
                    showRenameDialog()
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled by touching outside it. Save dismisses it only when
     * permission is already granted; otherwise it requests permission and leaves it open, and the
     * save then happens in onRequestPermissionsResult.
     */
    private fun showSaveDialog(){
        if (confirmDialog == null) {
            confirmDialog = AlertDialog.Builder(this)
                .setTitle("是否保存解密文件到本地目录")
                .setCancelable(false)
                .setNegativeButton("取消",DialogInterface.OnClickListener { dialog, which ->
                    run {
                        confirmDialog!!.dismiss()
                    }
                })
                .setPositiveButton("保存",DialogInterface.OnClickListener { dialog, which ->
                    run {
                        val checker = PermissionChecker(this)
                        if (checker.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            saveToSdCard()
                            confirmDialog!!.dismiss()
                        } else {
                            PermissionRequest.from(this).apply {
                                setRequestCode(permissionRequestCode)
                                setPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                request()
                            }
                        }

                    }
                })
                .create()
        }
        // Avoids calling show on the reused dialog while it is still on screen from an earlier
        // decryption.
        if (!confirmDialog!!.isShowing){
            confirmDialog!!.show()
        }
    }
    /**
     * The binding must exist before bindViews, and the adapter before items are loaded. Rebuilt
     * user-key items come first and saved items are appended after them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_resource)
        val toolbar: Toolbar = binding.toolBar
        bindViews()

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val layoutManager = LinearLayoutManager(this)
        resourcesRv.layoutManager = layoutManager
        resourceAdapter = ResourceAdapter(this)
        resourceAdapter.setItemListener(object :ResourceAdapter.OnItemClickListener{
            // Tapping the selected row again clears the selection and hides the toolbar; tapping
            // any other row selects it.
            override fun onItemClick(pos: Int, item: ResourceDataItem) {
                var show = false
                if (selectedIndex == pos) {
                    selectedIndex = -1
                    selectedItem = null
                    show = false
                } else {
                    selectedIndex = pos
                    selectedItem = item
                    show = true
                }
                updateToolButtons(show)
                resourceAdapter.setSelectedPosition(selectedIndex)
            }
        })

        resourcesRv.adapter = resourceAdapter
        var items = loadSavedItems()
        if (items.size>0) resourceItems = items
        var memItems = ResourceHelper.loadResourceData()
        if (memItems !=null && memItems.size>0) resourceItems.addAll(memItems)
        resourceAdapter.setItems(resourceItems)
        refreshSecretLabel()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_resource, menu)
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_select -> {
                launchFilePicker()
                true
            }
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    /**
     * On denial, a toast pointing to settings appears only when the system will not show a
     * rationale, such as after the user chose not to be asked again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == permissionRequestCode) {
            if (PermissionChecker.verifyPermissions(grantResults)) {
                saveToSdCard()
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    showShortToast("请先前往设置打开存储权限再保存解密文件！")
                }
            }
        }
    }
}
