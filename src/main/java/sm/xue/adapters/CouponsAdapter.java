/*
 * Feeds a list view with voucher rows taken from a VouchListResult's useList, optionally preceded
 * by one summary header row. When isSelect is false and the list is non-empty, adapter position 0
 * is the header and position p maps to list index p-1; in select mode there is no header and
 * positions map straight to list indices. getView picks the row type, reuses or inflates the
 * matching holder, then runs the setup methods, which colour each field by voucherIsover.
 * setIsCheck keeps at most one voucher flagged through voucherIsselect, and getCheckId and
 * getCheckItem read that flag back.
 */
package sm.xue.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltetro.uitls.BUtilities;

import java.util.List;

import sm.xue.R;
import sm.xue.model.VoucherModel;
import sm.xue.result.VouchListResult;

public class CouponsAdapter extends BaseAdapter
{

	private Context context;
	/**
	 * The header values (voucherCount, voucherAllPrice) are read from here, while list holds the
	 * rows.
	 */
	private VouchListResult result;
	private List<VoucherModel> list;
	/**
	 * When true, there is no header row and no index offset.
	 */
	private boolean isSelect = false;

	/**
	 * Both type values must stay within 0..getViewTypeCount()-1, because the list view recycles
	 * views by type.
	 */
	private final int TYPE_TITLE = 0;
	private final int TYPE_COUPONS = 1;

	public CouponsAdapter(Context context, VouchListResult result,
			boolean isSelect)
	{
		this.context = context;
		this.result = result;
		// list is the same object as result.useList, so the clear and addAll in setResult change
		// this result's list in place.
		this.list = result.useList;
		this.isSelect = isSelect;
	}

	@Override
	public int getCount()
	{
		// There are three cases. Select mode gives size. Otherwise an empty list gives 0, so no
		// lone header appears, and a list of 3 gives 4 (the header plus three rows).
		return isSelect ? list.size() : list.isEmpty() ? list.size() : list
				.size() + 1 ;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		return isSelect ? TYPE_COUPONS : position == 0 ? TYPE_TITLE
				: TYPE_COUPONS;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolderTitle holderTitle = null;
		ViewHolderCoupons holderCoupons = null;
		int itemType = getItemViewType(position);
		View view = convertView;
		// A recycled view comes from the same item type, so its tag holds the matching holder
		// class; the casts in the else branch rely on this.
		if (view == null)
		{
			switch (itemType)
			{
				case TYPE_TITLE:
					holderTitle = new ViewHolderTitle();
					view = View.inflate(context, R.layout.item_coupons_title,
							null);
					initViewTitle(view, holderTitle);
					view.setTag(holderTitle);
					break;
				case TYPE_COUPONS:
					holderCoupons = new ViewHolderCoupons();
					view = View.inflate(context, R.layout.item_coupons, null);
					initViewCoupons(view, holderCoupons);
					view.setTag(holderCoupons);
					break;
			}
		}
		else
		{
			switch (itemType)
			{
				case TYPE_TITLE:
					holderTitle = (ViewHolderTitle) view.getTag();
					break;
				case TYPE_COUPONS:
					holderCoupons = (ViewHolderCoupons) view.getTag();
					break;
			}
		}
		switch (itemType)
		{
			case TYPE_TITLE:
				setupTitleNumTV(holderTitle, position);
				setupTitleSaveTV(holderTitle, position);
				break;
			case TYPE_COUPONS:
				// Converts the adapter position to a list index. For example, outside select mode
				// position 1 becomes list index 0.
				position = isSelect ? position : position - 1;
				setupPriceTV(holderCoupons, position);
				setupTitleTV(holderCoupons, position);
				setupDateTV(holderCoupons, position);
				setupInfoTV(holderCoupons, position);
				setupSelectTV(holderCoupons, position);
				break;
		}
		return view;
	}

	private void setupTitleNumTV(ViewHolderTitle holder, int position)
	{
		// Appends a fixed suffix to the count and passes getSpanString a range over the digits
		// only (0 to num.length()) with factor 2.0f. For example, a count of 12 gives range 0..2.
		String num = Integer.toString(result.voucherCount);
		String info = num + "张";
		SpannableString sp = BUtilities.getSpanString(info, 0, num.length(),
				2.0f, false, context.getResources().getColor(R.color.text_black), 0);
		holder.numTV.setText(sp);
	}

	private void setupTitleSaveTV(ViewHolderTitle holder, int position)
	{
		holder.saveTV.setText("可为您节省" + result.voucherAllPrice + "元");
	}

	private void setupPriceTV(ViewHolderCoupons holder, int position)
	{
		// The span range covers only the literal "元\n" after the price, so price "20" gives range
		// 2..4 and leaves the resource text after it untouched. voucherIsover 0 uses red, and any
		// other value uses hint gray.
		String price = list.get(position).voucherPrice;
		String str = "元\n";
		String info = price + str + context.getResources().getString(R.string.info_coupons);
		SpannableString sp = null;
		if(list.get(position).voucherIsover == 0){
			sp = BUtilities.getSpanString(info, price.length(), price.length() + str.length(),
					0.5f , false, context.getResources().getColor(R.color.text_red),0);
			holder.priceTV.setTextColor(context.getResources().getColor(R.color.text_red));
		}else{
			sp = BUtilities.getSpanString(info, price.length(), price.length() + str.length(),
					0.5f , false, context.getResources().getColor(R.color.text_hint_gray),0);
			holder.priceTV.setTextColor(context.getResources().getColor(R.color.text_hint_gray));
		}
		holder.priceTV.setText(sp);
	}

	private void setupTitleTV(ViewHolderCoupons holder, int position)
	{
		if(list.get(position).voucherIsover == 0){
			holder.titleTV.setTextColor(context.getResources().getColor(R.color.text_black));
		}else{
			holder.titleTV.setTextColor(context.getResources().getColor(R.color.text_hint_gray));
		}
		holder.titleTV.setText(list.get(position).voucherName);
	}

	private void setupDateTV(ViewHolderCoupons holder, int position)
	{
		if(list.get(position).voucherIsover == 0){
			holder.dateTV.setTextColor(context.getResources().getColor(R.color.text_gray_808080));
		}else{
			holder.dateTV.setTextColor(context.getResources().getColor(R.color.text_hint_gray));
		}
		holder.dateTV.setText("有效期至"
				+ BUtilities.getDate(list.get(position).voucherEndtime,
						"yyyy年MM月dd日"));
	}

	private void setupInfoTV(ViewHolderCoupons holder, int position)
	{
		if(list.get(position).voucherIsover == 0){
			holder.infoTV.setTextColor(context.getResources().getColor(R.color.text_gray_808080));
		}else{
			holder.infoTV.setTextColor(context.getResources().getColor(R.color.text_hint_gray));
		}
		holder.infoTV.setText("满" + list.get(position).voucherConditionPrice
				+ "元可使用");
	}

	/**
	 * The status text depends on voucherIsover, and a selected voucher then swaps that text for a
	 * left check drawable. The else branch clears the drawable so a recycled row does not keep the
	 * previous row's mark.
	 */
	private void setupSelectTV(ViewHolderCoupons holder, int position)
	{
		if(list.get(position).voucherIsover == 0){
			holder.selectTV.setTextColor(context.getResources().getColor(R.color.text_green));
			holder.selectTV.setText("可\n使\n用");
		}else{
			holder.selectTV.setTextColor(context.getResources().getColor(R.color.text_red));
			holder.selectTV.setText("已\n过\n期");
		}
		if(list.get(position).voucherIsselect == 1){
			holder.selectTV.setText("");
			holder.selectTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_j_green, 0, 0, 0);
		}else{
			holder.selectTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	private void initViewTitle(View view, ViewHolderTitle holder)
	{
		holder.numTV = (TextView) view.findViewById(R.id.num_textview);
		holder.saveTV = (TextView) view.findViewById(R.id.save_textview);
	}

	private void initViewCoupons(View view, ViewHolderCoupons holder)
	{
		holder.priceTV = (TextView) view.findViewById(R.id.price_textview);
		holder.titleTV = (TextView) view.findViewById(R.id.title_textview);
		holder.dateTV = (TextView) view.findViewById(R.id.date_textview);
		holder.infoTV = (TextView) view.findViewById(R.id.info_textview);
		holder.selectTV = (TextView) view.findViewById(R.id.select_textview);
	}

	/**
	 * postion indexes list, not the adapter, so outside select mode callers must subtract the
	 * header offset first. For an unexpired voucher it toggles that entry between 0 and 1 and sets
	 * every other entry to 0. For example, with index 2 selected, setIsCheck(2) clears all, while
	 * setIsCheck(1) moves the mark to 1. An expired voucher leaves all flags unchanged and shows a
	 * toast.
	 */
	public void setIsCheck(int postion)
	{
		if(list.get(postion).voucherIsover == 0){
			for (int i = 0; i < list.size(); i++)
			{
				if (i == postion)
				{
					if (list.get(i).voucherIsselect == 1)
					{
						list.get(i).voucherIsselect = 0;
					}
					else if (list.get(i).voucherIsselect == 0)
					{
						list.get(i).voucherIsselect = 1;
					}
				}
				else
				{
					list.get(i).voucherIsselect = 0;
				}
			}
			notifyDataSetChanged();
		}else{
			BUtilities.showToast(context, "优惠券已过期");
		}
	}

	/**
	 * Returns the voucherId of the first entry flagged 1, or -1 when none is flagged.
	 */
	public int getCheckId(){
		int id = -1;
		for(int i=0;i<list.size();i++){
			if(list.get(i).voucherIsselect == 1){
				id = list.get(i).voucherId;
				break;
			}
		}
		return id;
	}
	
	/**
	 * Runs the same scan as getCheckId but returns the model, or null when none is flagged.
	 */
	public VoucherModel getCheckItem(){
		VoucherModel item = null;
		for(int i=0;i<list.size();i++){
			if(list.get(i).voucherIsselect == 1){
				item = list.get(i);
				break;
			}
		}
		return item;
	}

	// ////////////////////////ViewHolderTitle///////////////////////
	class ViewHolderTitle
	{
		private TextView numTV;
		private TextView saveTV;
	}

	// ////////////////////////ViewHolderCoupons///////////////////////
	class ViewHolderCoupons
	{
		TextView priceTV;
		TextView titleTV;
		TextView dateTV;
		TextView infoTV;
		TextView selectTV;
	}

	/**
	 * Replaces the header values and refills the existing list object, so list stays the same
	 * instance the adapter was built with.
	 */
	public void setResult(VouchListResult result){
		this.result = result;
		list.clear();
		list.addAll(result.useList);
		notifyDataSetChanged();
	}
}
