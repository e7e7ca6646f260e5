/*
 * RecyclerView adapter that shows each PersonSecretModel as a row and sends clicks to a
 * PersonSecretActionListener. A row is either a single-device notice or a full entry with the
 * name, a hex id and version, a bound or unbound flag, a radio button, an edit button and an
 * update button. A row counts as bound when its secretStr is non-empty. In mode 0, unbound names
 * are greyed out, and tapping an unbound row shows a toast instead of reaching the listener. The
 * view holder is an inner class, so its click handlers read the adapter's current models,
 * listener, mode and context at the moment of the click.
 */
package prirovo.page.secret.quantum;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belvebex.trime.R;

import java.util.ArrayList;
import java.util.List;

public class PersonSecretAdapter extends RecyclerView.Adapter<PersonSecretAdapter.PersonSecretViewHolder> {
    /**
     * Replaced wholesale by the setters; views look rows up by adapter position, so this list must
     * match what was last passed to notifyDataSetChanged.
     */
    private List<PersonSecretModel> models = new ArrayList<>();
    private PersonSecretActionListener listener;
    /**
     * Defaults to 0; only the value 0 is tested here, to show the radio and edit controls, grey
     * unbound names and block clicks on unbound rows.
     */
    private int mode;
    private final Context context;

    public PersonSecretAdapter(Context context) {
        this.context = context;
    }

    /**
     * Leaves mode unchanged; use setModelsWithMode to change both and redraw once.
     */
    public void setModels(List<PersonSecretModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    public void setModelsWithMode(List<PersonSecretModel> models, int mode) {
        this.models = models;
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setListener(PersonSecretActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PersonSecretViewHolder holder, int position) {
        PersonSecretModel model = models.get(position);
        // Single-device rows hide the whole device layout, so name, id and flag are not bound for
        // them, but the radio's checked state is still set below.
        if (model.isSingleMode){
            holder.doubleDeviceLayout.setVisibility(View.GONE);
            holder.singleDeviceText.setVisibility(View.VISIBLE);
        }else {
            holder.doubleDeviceLayout.setVisibility(View.VISIBLE);
            holder.singleDeviceText.setVisibility(View.GONE);
            final boolean isBound = !TextUtils.isEmpty(model.secretStr);
            holder.nameText.setText(model.name);
            if (mode == 0) {
                int color = Color.parseColor(isBound ? "#000000" : "#c1c1c1");
                holder.nameText.setTextColor(color);
            }
            // Shows the uuid in hex, so uuid 255 with version 2 reads "id:ff (v2)"; a negative
            // uuid prints as its unsigned 32-bit form, such as "ffffffff" for -1.
            String uuidStr = Integer.toHexString(model.uuid);
            holder.uuidText.setText("id:" + uuidStr + " (v" + model.version + ")");
            holder.bindFlagText.setText(isBound ? "已绑定" : "未绑定");
            holder.bindFlagText.setTextColor(Color.parseColor(isBound ? "#0E9403" : "#D96156"));
            // Unbound rows cannot be selected through the radio, and their update button is
            // removed from the layout.
            holder.selectRadio.setEnabled(isBound);
            holder.updateButton.setVisibility(isBound ? View.VISIBLE : View.GONE);
        }


        // Applied to both branches, so a recycled view never keeps the checked state of the row it
        // showed before.
        holder.selectRadio.setChecked(model.isSelected);
    }

    @Override
    public PersonSecretViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_person_secrets, parent, false);
        return new PersonSecretViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list, which setModels accepts, is treated as empty instead of throwing.
        return models == null ? 0 : models.size();
    }

    public interface PersonSecretActionListener {
        void onItemClick(int position, PersonSecretModel model);

        void onItemLongClick(int position, PersonSecretModel model);

        void onEdit(int position, PersonSecretModel model);

        void onUpdate(int position, PersonSecretModel model);
    }

    /**
     * Wires its click handlers once, when the holder is created, and each handler resolves the row
     * through getAdapterPosition when it fires.
     */
    public class PersonSecretViewHolder extends RecyclerView.ViewHolder {
        private final RadioButton selectRadio;
        private final TextView nameText;
        private final TextView uuidText;
        private final Button editButton;
        private final TextView bindFlagText;
        private final Button updateButton;
        private final LinearLayout doubleDeviceLayout;
        private final TextView singleDeviceText;

        public PersonSecretViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked();
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClicked();
                    // Consumed, so releasing the press does not click the row too.
                    return true;
                }
            });
            selectRadio = itemView.findViewById(R.id.rbSelect);
            nameText = itemView.findViewById(R.id.tvName);
            uuidText = itemView.findViewById(R.id.tvUuid);
            editButton = itemView.findViewById(R.id.btnEdit);
            bindFlagText = itemView.findViewById(R.id.tvBindFlag);
            updateButton = itemView.findViewById(R.id.btnUpdate);
            doubleDeviceLayout = itemView.findViewById(R.id.llDoubleDevice);
            singleDeviceText = itemView.findViewById(R.id.tvSingleDevice);
            // Mode is read when the holder is built, so holders created before a later mode change
            // keep these visibilities; for other modes the layout's own visibility is left as it
            // is.
            if (mode == 0) {
                selectRadio.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
            }
            // Clicking the radio goes through the same path as clicking the row, including the
            // mode 0 check for an unbound secret.
            selectRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked();
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        listener.onEdit(position, models.get(position));
                    }
                }
            });
            // Tapping the bind flag shows the row's secretStr in a long toast, or an empty toast
            // when no secret is set.
            bindFlagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    String secretStr = models.get(position).secretStr;
                    Toast.makeText(context, secretStr, Toast.LENGTH_LONG).show();
                }
            });
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        listener.onUpdate(position, models.get(position));
                    }
                }
            });
        }

        private void onItemClicked() {
            final int position = getAdapterPosition();
            // No position until the list is laid out again after a change.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            PersonSecretModel model = models.get(position);
            // In mode 0 a row without a secret stops here with a toast, so the listener never
            // receives unbound rows in that mode.
            if (mode == 0 && TextUtils.isEmpty(model.secretStr)) {
                Toast.makeText(context, "该用户还未绑定密钥，请先绑定密钥", Toast.LENGTH_SHORT).show();
                return;
            }
            if (listener != null) {
                listener.onItemClick(position, model);
            }
        }

        /**
         * Long presses reach the listener whether or not the row is bound.
         */
        private void onItemLongClicked() {
            final int position = getAdapterPosition();
            final PersonSecretModel model = models.get(position);
            if (listener != null) {
                listener.onItemLongClick(position, model);
            }
        }
    }
}
