/*
 * Lists departments by name with edit and delete buttons, and reports these actions to the host.
 * The host must implement DepartmentListener, because the constructor casts the context to it.
 * Each row's buttons carry the bound Department as their tag, so listeners created once per
 * inflated row report whichever department the row shows now. Delete goes through a confirmation
 * dialog before onDelete is called.
 */
package com.ralmerex.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralmerex.model.Department;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.example.online.R;

import java.util.List;

public class DepartmentAdapter extends BaseAdapter {
    private Context context;
    private DepartmentListener listener;

    private List<Department> departments;

    public DepartmentAdapter(Context context) {
        this.context = context;
        this.listener = (DepartmentListener) context;
    }

    /**
     * Only stores the list; it does not call notifyDataSetChanged.
     */
    public void setDepartments(List<Department> departments) {
        this.departments = departments;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return departments == null ? 0 : departments.size();
    }

    @Override
    public Object getItem(int position) {
        return departments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepartmentViewHolder viewHolder;
        Department department = departments.get(position);
        if (convertView == null) {
            viewHolder = new DepartmentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.department_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvDepartmentName);
            viewHolder.deleteButton = (Button) convertView.findViewById(R.id.btnDel);
            viewHolder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
            // Final copy so that the click handlers can read the tags of this row's buttons.
            final DepartmentViewHolder holder = viewHolder;

            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Department dept = (Department) holder.editButton.getTag();
                    listener.onEdit(dept);
                }
            });

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Department dept = (Department) holder.deleteButton.getTag();
                    // onDelete runs only from the dialog's OK button.
                    final DeleteDialogBuilder builder = new DeleteDialogBuilder(context).build();
                    builder.setTitle("确定删除该部门？").setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onDelete(dept);
                        }
                    }).show();
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DepartmentViewHolder) convertView.getTag();
        }
        // Tags are refreshed on every bind, including for recycled views, so the handlers above
        // act on the department the row currently shows.
        viewHolder.editButton.setTag(department);
        viewHolder.deleteButton.setTag(department);
        viewHolder.nameView.setText(department.getDept_name());

        return convertView;
    }

    /**
     * Implemented by the hosting context; onEdit fires straight away, and onDelete only after
     * confirmation.
     */
    public interface DepartmentListener {
        void onEdit(Department department);

        void onDelete(Department department);
    }

    class DepartmentViewHolder {
        TextView nameView;
        Button editButton;
        Button deleteButton;
    }
}
