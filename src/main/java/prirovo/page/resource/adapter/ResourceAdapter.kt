/*
 * Binds a list of ResourceDataItem entries to RecyclerView rows. Each row shows a display name, a
 * type label, a date, a size and a type icon, and one row can be highlighted as selected. Callers
 * push data with setItems or setItemsAndSelection and move the highlight with setSelectedPosition;
 * each of these calls rebinds every row. The selection is kept only as an index, so replacing the
 * list through setItems leaves the same index highlighted. Row taps go from the view holder to the
 * single registered OnItemClickListener, and the adapter never changes the selection on a tap by
 * itself.
 */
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

class ResourceAdapter(context: Context): RecyclerView.Adapter<ResourceAdapter.ResourceViewHolder>() {

    /**
     * Optional; while it is null, row taps do nothing.
     */
    private var itemListener: OnItemClickListener? = null
    /**
     * Can become null through setItems(null). getItemCount then reports 0, so the !! reads in
     * binding and click handling are not reached for a null list.
     */
    private var items: List<ResourceDataItem>? = ArrayList()
    /**
     * -1 means no row is highlighted, and any index outside the list highlights nothing as well.
     */
    private var selectedPosition = -1

    interface OnItemClickListener {
        fun onItemClick(position: Int, item: ResourceDataItem)
    }

    fun setItems(dataList: List<ResourceDataItem>?) {
        this.items = dataList
        notifyDataSetChanged()
    }

    /**
     * Use this when the highlighted index must refer to the new list; setItems alone keeps the old
     * index.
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
        // The flag and the background are set for unselected rows too, because a recycled holder
        // may still carry the selected look of an earlier row.
        holder.selectFlagView.isSelected = selectedPosition == position
        holder.rootView.setBackgroundColor(if (selectedPosition == position) Color.parseColor("#E3FFE0") else Color.WHITE)
        holder.iconView.setImageResource(getFileTypeIcon(item.fileType))
    }

    fun getDisplayName(item: ResourceDataItem): String {
        val fileName = item.fileName
        // User key entries show their name unchanged. Other entries have every occurrence of the
        // encrypted suffix removed, and their last extension replaced. For example, "a.docx"
        // followed by that suffix is shown as "a" followed by kkmExtension.
        if (ResourceUtils.userKeyName.equals(item.fileType)) {
            return fileName
        } else {
            if (TextUtils.isEmpty(fileName)) {
                return ""
            }
            // 去掉加密文件后缀，并把原扩展名替换为新后缀
            var result = fileName.replace(ResourceUtils.icsExtension, "")
            // index > 0 skips a dot in the first position, so ".x" keeps its text and gets the new
            // suffix appended. "a.b.txt" gives index 3 and becomes "a.b" plus kkmExtension.
            val index = result.lastIndexOf(".")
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
     * Maps a MIME type to a short label. Both 3gp types give "3gp", the encrypted type gets its
     * own label, and anything unmatched shows 未知.
     */
    fun getFileTypeLabel(fileType: String): String {
        return when(fileType) {
            MimeTypes.word -> "doc"
            MimeTypes.docx -> "docx"
            MimeTypes.xls -> "xls"
            MimeTypes.xlsx -> "xlsx"
            MimeTypes.ppt -> "ppt"
            MimeTypes.pptx -> "pptx"
            MimeTypes.pdf -> "pdf"
            MimeTypes.txt -> "txt"
            MimeTypes.jpeg -> "jpg"
            MimeTypes.png -> "png"
            MimeTypes.gif -> "gif"
            MimeTypes.mp3 -> "mp3"
            MimeTypes.wav -> "wav"
            MimeTypes.audio3gp -> "3gp"
            MimeTypes.mpegVideo -> "mpeg"
            MimeTypes.avi -> "avi"
            MimeTypes.video3gp -> "3gp"
            MimeTypes.zip -> "zip"
            MimeTypes.ics -> "加密文件"
            else -> "未知"
        }
    }

    /**
     * Groups types into documents, images, audio, video and zip. Any type outside these groups
     * gets the generic icon.
     */
    fun getFileTypeIcon(fileType: String): Int {
        return if (fileType == MimeTypes.word
            || fileType == MimeTypes.docx
            || fileType == MimeTypes.xls
            || fileType == MimeTypes.xlsx
            || fileType == MimeTypes.ppt
            || fileType == MimeTypes.pptx
            || fileType == MimeTypes.pdf
            || fileType == MimeTypes.txt) {
            R.drawable.rec_pic_file
        } else if (fileType == MimeTypes.jpeg
            || fileType == MimeTypes.png
            || fileType == MimeTypes.gif) {
            R.drawable.rec_pic_img
        } else if (fileType == MimeTypes.mp3
            || fileType == MimeTypes.wav
            || fileType == MimeTypes.audio3gp) {
            R.drawable.rec_pic_audio
        } else if (fileType == MimeTypes.mpegVideo
            || fileType == MimeTypes.avi
            || fileType == MimeTypes.video3gp) {
            R.drawable.rec_pic_video
        } else if (fileType == MimeTypes.zip) {
            R.drawable.rec_pic_zip
        } else {
            R.drawable.rec_pic_other
        }
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        notifyDataSetChanged()
    }

    /**
     * Declared inner so click handling can read the adapter's items and listener.
     */
    inner class ResourceViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView
        val nameView: TextView
        val typeView: TextView
        val sizeView: TextView
        val timeView: TextView
        val selectFlagView: TextView
        val rootView: View

        init {
            // The listener is attached once per holder, and the position is looked up at click
            // time because a recycled holder serves different rows.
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
            // adapterPosition gives the row's current place in the adapter, not the place it had
            // when it was bound.
            val position = adapterPosition
            val item = items!![position]
            itemListener?.onItemClick(position, item)
        }
    }
}
