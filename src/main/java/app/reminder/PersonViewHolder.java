/*
 * Looks up a row's avatar, name, date and today-icon views by id once, and sends row clicks to the
 * adapter's shared listener.
 */
package app.reminder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.fentaro.reminder.R;

public final class PersonViewHolder extends RecyclerView.ViewHolder {
    public final ImageView avatar;
    public final TextView nameText;
    public final TextView whenText;
    public final ImageView hasIcon;

    public PersonViewHolder(final PersonAdapter adapter, final View view) {
        super(view);
        this.avatar = view.findViewById(R.id.img);
        this.nameText = view.findViewById(R.id.tv);
        this.whenText = view.findViewById(R.id.tvWhen);
        this.hasIcon = view.findViewById(R.id.ivHas);
        view.setOnClickListener(adapter.clickListener);
    }
}
