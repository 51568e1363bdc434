/*
 * List adapter base that serves count and items straight from a caller-supplied List and keeps a
 * LayoutInflater built from the context; subclasses still supply getView.
 */
package i88.utility.baseclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.io.Serializable;
import java.util.List;

public abstract class AdapterBase extends BaseAdapter implements Serializable {

	private static final long serialVersionUID = 4310491705431631743L;

	private Context m_Context;
	private List m_List;
	private LayoutInflater m_LayoutInflater;
	
	public AdapterBase(Context p_Context, List p_List) {
		m_Context = p_Context;
		m_List = p_List;
		m_LayoutInflater = LayoutInflater.from(p_Context);
	}

	protected Context GetContext() {
		return m_Context;
	}

	@Override
	public int getCount() {
		return m_List.size();
	}

	protected String FormatResString(int p_ResID, Object[] p_Object) {
		String _Message = GetContext().getResources().getString(p_ResID);
		return String.format(_Message, p_Object);
	}

	@Override
	public Object getItem(int position) {
		return m_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when the list changes.
		return position;
	}

	public LayoutInflater GetLayoutInflater() {
		return m_LayoutInflater;
	}

	public List GetList() {
		return m_List;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for attached views to
	 * refresh.
	 */
	public void SetList(List p_List) {
		this.m_List = p_List;
	}
}
