package prirovo.page.resource.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvebex.trime.R
import prirovo.page.resource.MimeTypes.INSTANCE as MimeTypes
import prirovo.page.resource.FileUtils as ResourceUtils
import prirovo.page.resource.model.ResourceDataItem

/**
 * This adapter keeps a single selected position, where -1 means no row is highlighted.
 */
class ResourceAdapter(context: Context): RecyclerView.Adapter<ResourceAdapter.ResourceViewHolder>() {

    private var itemListener: OnItemClickListener? = null
    /**
     * A null list is allowed and counts as empty in getItemCount.
     */
    private var items: List<ResourceDataItem>? = ArrayList()
    private var selectedPosition = -1

    interface OnItemClickListener {
        fun onItemClick(position: Int, item: ResourceDataItem)
    }

    /**
     * The current selection index is kept and applied to the new list.
     */
    fun setItems(dataList: List<ResourceDataItem>?) {
        this.items = dataList
        notifyDataSetChanged()
    }

    /**
     * The index is stored before notifying so the rebind already uses it.
     */
    fun setItemsAndSelection(dataList: List<ResourceDataItem>?, index: Int) {
        this.selectedPosition = index
        this.items = dataList
        notifyDataSetChanged()
    }

    fun setItemListener(itemListener: OnItemClickListener) {
        this.itemListener = itemListener
    }

    override fun onBindViewHolder(holder: ResourceViewHolder, position: Int) {
        val item = items!![position]
        holder.nameView.text = getDisplayName(item)
        holder.typeView.text = getFileTypeLabel(item.fileType)
        holder.timeView.text = ResourceUtils.formatDate(item.time)
        holder.sizeView.text = item.fileSize
        // Each bind sets both the flag and the background, so a recycled row never keeps a
        // previous highlight.
        holder.selectFlagView.isSelected = selectedPosition == position
        holder.rootView.setBackgroundColor(if (selectedPosition == position) Color.parseColor("#E3FFE0") else Color.WHITE)
        holder.iconView.setImageResource(getFileTypeIcon(item.fileType))
    }

    fun getDisplayName(item: ResourceDataItem): String {
        val fileName = item.fileName
        // User key entries show their name unchanged. Other entries have every occurrence of the
        // encrypted suffix removed, and their last extension replaced. For example, "a.docx"
        // followed by that suffix is shown as "a" followed by KKM_EXTENSION.
        if (ResourceUtils.userKeyName.equals(item.fileType)) {
            return fileName
        } else {
            if (TextUtils.isEmpty(fileName)) {
                return ""
            }
            // 去掉加密文件后缀，并把原扩展名替换为新后缀
            var result = fileName.replace(ResourceUtils.icsExtension, "")
            val index = result.lastIndexOf(".")
            // The check is > 0 rather than >= 0, so a name starting with its only dot, like ".x",
            // keeps the whole name and gets the extension appended.
            if (index > 0) {
                result = result.substring(0, index) + ResourceUtils.kkmExtension
            } else {
                result += ResourceUtils.kkmExtension
            }
            return result
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResourceViewHolder {
        val rv_item = LayoutInflater.from(parent.context)
            .inflate(R.layout.resource_rv_item, parent, false)
        return ResourceViewHolder(rv_item)
    }

    override fun getItemCount(): Int {
        return if (items == null) 0 else items!!.size
    }

    /**
     * Both 3gp audio and 3gp video map to the label "3gp". Any unmatched type shows "未知".
     */
    fun getFileTypeLabel(fileType: String): String {
        return when(fileType) {
            MimeTypes.word.toString() -> "doc"
            MimeTypes.docx.toString() -> "docx"
            MimeTypes.xls.toString() -> "xls"
            MimeTypes.xlsx.toString() -> "xlsx"
            MimeTypes.ppt.toString() -> "ppt"
            MimeTypes.pptx.toString() -> "pptx"
            MimeTypes.pdf.toString() -> "pdf"
            MimeTypes.txt.toString() -> "txt"
            MimeTypes.jpeg.toString() -> "jpg"
            MimeTypes.png.toString() -> "png"
            MimeTypes.gif.toString() -> "gif"
            MimeTypes.mp3.toString() -> "mp3"
            MimeTypes.wav.toString() -> "wav"
            MimeTypes.audio3gp.toString() -> "3gp"
            MimeTypes.mpegVideo.toString() -> "mpeg"
            MimeTypes.avi.toString() -> "avi"
            MimeTypes.video3gp.toString() -> "3gp"
            MimeTypes.zip.toString() -> "zip"
            MimeTypes.ics.toString() -> "加密文件"
            else -> "未知"
        }
    }

    /**
     * The ics type belongs to none of these groups, so it falls through to the generic other icon.
     */
    fun getFileTypeIcon(fileType: String): Int {
        return if (fileType == MimeTypes.word.toString()
            || fileType == MimeTypes.docx.toString()
            || fileType == MimeTypes.xls.toString()
            || fileType == MimeTypes.xlsx.toString()
            || fileType == MimeTypes.ppt.toString()
            || fileType == MimeTypes.pptx.toString()
            || fileType == MimeTypes.pdf.toString()
            || fileType == MimeTypes.txt.toString()) {
            R.drawable.rec_pic_file
        } else if (fileType == MimeTypes.jpeg.toString()
            || fileType == MimeTypes.png.toString()
            || fileType == MimeTypes.gif.toString()) {
            R.drawable.rec_pic_img
        } else if (fileType == MimeTypes.mp3.toString()
            || fileType == MimeTypes.wav.toString()
            || fileType == MimeTypes.audio3gp.toString()) {
            R.drawable.rec_pic_audio
        } else if (fileType == MimeTypes.mpegVideo.toString()
            || fileType == MimeTypes.avi.toString()
            || fileType == MimeTypes.video3gp.toString()) {
            R.drawable.rec_pic_video
        } else if (fileType == MimeTypes.zip.toString()) {
            R.drawable.rec_pic_zip
        } else {
            R.drawable.rec_pic_other
        }
    }

    /**
     * A full refresh is needed so the previously highlighted row is also rebound and cleared.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        notifyDataSetChanged()
    }

    inner class ResourceViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView
        val nameView: TextView
        val typeView: TextView
        val sizeView: TextView
        val timeView: TextView
        val selectFlagView: TextView
        val rootView: View

        init {
            // The listener is set once per holder, and the item is looked up at click time. A
            // recycled holder therefore reports the row it currently shows.
            itemView.setOnClickListener { notifyItemClicked() }
            iconView = itemView.findViewById(R.id.fileTypeIv)
            nameView = itemView.findViewById(R.id.fileNameTv)
            typeView = itemView.findViewById(R.id.fileTypeNameTv)
            sizeView = itemView.findViewById(R.id.fileSizeTv)
            timeView = itemView.findViewById(R.id.fileTimeTv)
            selectFlagView = itemView.findViewById(R.id.resourceItemSelectFlag)
            rootView = itemView.findViewById(R.id.resourceItemRoot)
        }

        private fun notifyItemClicked() {
            val position = adapterPosition
            val item = items!![position]
            itemListener?.onItemClick(position, item)
        }
    }
}
