/*
 * Holds the parameters for a paged resource query. stype is a string while the paging values are
 * ints. The constructor sets all three fields.
 */
package talvanix.babyteacher.bean;

public class BeanGetResouce extends Bean{

	/**
	 * stype:资源类型;0全部
	 * pageindex:分页页码
	 * pagecount:每页条数
	 */
	public String stype;
	/**
	 * The page number; together with pagecount it decides which slice of results is requested.
	 */
	public int pageindex;
	public int pagecount;

	public BeanGetResouce(String stype, int pageindex, int pagecount) {
		super();
		this.stype = stype;
		this.pageindex = pageindex;
		this.pagecount = pagecount;
	}

	public String getStype() {
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	public int getPageindex() {
		return pageindex;
	}

	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

}
