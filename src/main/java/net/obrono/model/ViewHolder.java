package net.obrono.model;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a list row, kept in the row's tag so a recycled row is not looked up again.
 */
public class ViewHolder {
	public class HeaderViewHolder {
		public TextView tvTitle, tvVisit, tvTime, tvCatName;
		public ImageView imgIcon;
	}

	public class BodyViewHolder {
		public TextView tvTitle, tvVisit, tvTime, tvCatName;
		public ImageView imgIcon;
	}

	public class OffViewHolder {
		public TextView tvTitle, tvDate;
		public ImageView imgIcon;
	}
}
