/*
 * Reads and writes the app's local SQLite tables for books, their detail nodes, unit types,
 * sentences, dialogues, roles and tags, and copies each cursor row into an entity object. Each
 * method gets its database from the helper held in hyDatabase and opens and closes its own cursor,
 * so callers share nothing but that database. Lyric, source and cover URLs are decrypted with
 * DesUtil.decrypt when read, while the save methods store whatever the entities hold. Download
 * state lives in the sourceComplete, sourceUrlLocal and sourceSize columns of book_detail:
 * updateUpload and updateUploadAll set '0', findDownloadSource picks those rows up, updateSource
 * records path and size, and updateSource1 or updateSourceFlagOK set '1'. Several readers turn
 * byte sizes into one-decimal megabyte text and append marker strings to node names for display.
 */
package com.alnora.service;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.alnora.data.SqlDatabase;
import com.alnora.entity.BookDetail;
import com.alnora.entity.BookDialogues;
import com.alnora.entity.BookRoles;
import com.alnora.entity.BookSentence;
import com.alnora.entity.Books;
import com.alnora.entity.FileBean;
import com.alnora.entity.Tag;
import com.alnora.entity.UnitType;
import com.alnora.util.DesUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.videolan.vlc.MainApplication;

public class YbjcService {

	/**
	 * Helper obtained once in the constructor; each method asks it for a database handle per call
	 * rather than holding one open.
	 */
	SqlDatabase hyDatabase;

	public YbjcService(Context context) {
		hyDatabase = SqlDatabase.getInstance(context);
	}

	/**
	 * Lists the user's books, limited to the two bookIDs written into the query, newest
	 * create_time first. Only seven basic columns are copied, so version, activation and content
	 * fields stay unset on the returned Books; an empty list comes back when nothing matches.
	 */
	public List<Books> findBooksByUid(String uid) {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"select * from book  where uid = ? and bookID in ('75','79')  order by create_time desc ",
						new String[] { uid });
		List<Books> books = new ArrayList<Books>();
		while (mCursor.moveToNext()) {
			Books book = new Books();
			book.setUid(mCursor.getString(mCursor.getColumnIndex("uid")));
			book.setCover(mCursor.getString(mCursor.getColumnIndex("cover")));
			book.setCoverLocal(mCursor.getString(mCursor.getColumnIndex("coverLocal")));
			book.setName(mCursor.getString(mCursor.getColumnIndex("name")));
			book.setBookID(mCursor.getString(mCursor.getColumnIndex("bookID")));
			book.setCreate_time(mCursor.getString(mCursor.getColumnIndex("create_time")));
			book.setStatus(mCursor.getString(mCursor.getColumnIndex("status")));
			books.add(book);
		}
		mCursor.close();
		return books;
	}
	/**
	 * Loads every row of book with no user filter and in table order. It copies more fields than
	 * findBooksByUid, including the vardate column into valid_date and the activation, content and
	 * free flags set straight on public fields.
	 */
	public List<Books> findBooks() {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"select * from book   ",
						null);
		List<Books> books = new ArrayList<Books>();
		while (mCursor.moveToNext()) {
			Books book = new Books();
			book.setUid(mCursor.getString(mCursor.getColumnIndex("uid")));
			book.setCover(mCursor.getString(mCursor.getColumnIndex("cover")));
			book.setCoverLocal(mCursor.getString(mCursor.getColumnIndex("coverLocal")));
			book.setName(mCursor.getString(mCursor.getColumnIndex("name")));
			book.setBookID(mCursor.getString(mCursor.getColumnIndex("bookID")));
			book.setCreate_time(mCursor.getString(mCursor.getColumnIndex("create_time")));
			book.setStatus(mCursor.getString(mCursor.getColumnIndex("status")));
			book.setResource_version(mCursor.getString(mCursor.getColumnIndex("resource_version")));
			book.setVersion(mCursor.getString(mCursor.getColumnIndex("version")));
			book.is_activate = mCursor.getString(mCursor.getColumnIndex("is_activate"));
			book.content = mCursor.getString(mCursor.getColumnIndex("content"));
			book.valid_date = mCursor.getString(mCursor.getColumnIndex("vardate"));
			book.is_free = mCursor.getString(mCursor.getColumnIndex("is_free"));
			books.add(book);
		}
		mCursor.close();
		return books;
	}

	/**
	 * Returns every detail node of one book in nodeid order, with a null or empty parentid mapped
	 * to "0" so such nodes act as roots. A node whose ischeckoption is 1 gets marker text, its
	 * sourceType and a closing marker appended to its name; for example name "A" with sourceType
	 * "v" becomes "A---0===0###v$$$0".
	 */
	public List<FileBean> findYbjcbase(String id) {

		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"select a.* from book_detail a  where book_id = ?  order by a.nodeid asc ",
						new String[] { id });
		List<FileBean> ybjcs = new ArrayList<FileBean>();
		while (mCursor.moveToNext()) {
			String parentid = mCursor.getString(mCursor
					.getColumnIndex("parentid"));
			if (parentid == null || "".equals(parentid)) {
				parentid = "0";
			}
			String nodename = mCursor.getString(mCursor
					.getColumnIndex("nodename"));
			int ischeckoption = mCursor.getInt(mCursor
					.getColumnIndex("ischeckoption"));
			String videotype = mCursor.getString(mCursor
					.getColumnIndex("sourceType"));
			if (ischeckoption == 1) {
				nodename = nodename + "---0===0###" + videotype+"$$$0";
			}
			FileBean y1 = new FileBean();
			y1.set_id(mCursor.getString(mCursor.getColumnIndex("nodeid")));
			y1.setParentId(parentid);
			y1.setName(nodename);
			y1.setLrcUrl(mCursor.getString(mCursor.getColumnIndex("lrcUrl")));
			 
			y1.setLrcUrlLocal(mCursor.getString(mCursor
					.getColumnIndex("lrcUrlLocal")));
			y1.setLrcComplete(mCursor.getString(mCursor
					.getColumnIndex("lrcComplete")));
			y1.setLrcSize(mCursor.getString(mCursor
					.getColumnIndex("lrcSize")));
			y1.setSourceUrl(mCursor.getString(mCursor
					.getColumnIndex("sourceUrl")));
			
			y1.setSourceUrlLocal(mCursor.getString(mCursor
					.getColumnIndex("sourceUrlLocal")));
			y1.setSourceComplete(mCursor.getString(mCursor
					.getColumnIndex("sourceComplete")));
			y1.setSourceSize(mCursor.getString(mCursor
					.getColumnIndex("sourceSize")));
			y1.setIsCompleted(mCursor.getInt(mCursor
					.getColumnIndex("isCompleted")));
			y1.setText(mCursor.getString(mCursor
					.getColumnIndex("text")));
			y1.setBook_id(mCursor.getString(mCursor.getColumnIndex("book_id")));
			y1.setSourceType(mCursor.getString(mCursor.getColumnIndex("sourceType")));
			ybjcs.add(y1);
		}
		mCursor.close();
		// URLs are decrypted in a second pass after the cursor is closed. The try wraps the whole
		// loop, so the first decrypt that throws ends the pass, and that row and all later rows
		// are returned with their stored URL values.
		try {
			for(int i=0;i<ybjcs.size();i++){
				if (ybjcs.get(i).getLrcUrl() != null
						&& !"".equals(ybjcs.get(i).getLrcUrl())) {
					ybjcs.get(i).setLrcUrl(
							DesUtil.decrypt(ybjcs.get(i).getLrcUrl()));
				} 
				if (ybjcs.get(i).getSourceUrl() != null
						&& !"".equals(ybjcs.get(i).getSourceUrl())) {
					ybjcs.get(i).setSourceUrl(
							DesUtil.decrypt(ybjcs.get(i).getSourceUrl()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ybjcs;
	}

	
	
	/**
	 * Counts the book's detail rows that have a non-empty sourceSize. count(*) returns a row even
	 * when nothing matches, so the result is 0 rather than an error for an unknown book.
	 */
	public int findDownloadCount(String book_id) {
		int count=0;
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"SELECT count(*) c FROM book_detail where book_id=? and sourceSize is not null and  sourceSize <> '' ",
						new String[] { book_id });
		if (mCursor.moveToNext()) {
			count = mCursor.getInt(mCursor.getColumnIndex("c"));
		}
		mCursor.close();
		return count;
	}
	/**
	 * Treats nodes whose nodeid is exactly three characters long as the units of a book and
	 * returns their id, name and both cover fields in table order. findYbjcbase1 matches other
	 * nodes to these by the first three characters of their nodeid.
	 */
	public List<FileBean> findUnit(String id) {

		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"SELECT nodeid, nodename,cover,coverLocal  FROM book_detail a  where a.book_id =? and length(a.nodeid)=3 ",
						new String[] { id });
		List<FileBean> ybjcs = new ArrayList<FileBean>();
		while (mCursor.moveToNext()) {
		
			String nodename = mCursor.getString(mCursor
					.getColumnIndex("nodename"));
			FileBean y1 = new FileBean();
			y1.set_id(mCursor.getString(mCursor.getColumnIndex("nodeid")));
			y1.setName(nodename);
			y1.setCover(mCursor.getString(mCursor.getColumnIndex("cover")));
			y1.setCoverLocal(mCursor.getString(mCursor
					.getColumnIndex("coverLocal")));
			ybjcs.add(y1);
		}
		mCursor.close();

		return ybjcs;
	}
	
	
	
	/**
	 * Collects, across all books, the detail rows whose sourceComplete is the text '0', which is
	 * the value updateUpload and updateUploadAll write. Each entry carries nodeid, book_id and the
	 * decrypted sourceUrl.
	 */
	public List<BookDetail> findDownloadSource() {

		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"SELECT a.nodeid,a.book_id,a.sourceUrl FROM book_detail a where "
						+ " a.sourcecomplete = ?  ",
						new String[] {"0"});
		List<BookDetail> ybjcs = new ArrayList<BookDetail>();
		while (mCursor.moveToNext()) {
			BookDetail y1 = new BookDetail();
			y1.setId(mCursor.getString(mCursor.getColumnIndex("nodeid")));
			y1.setBook_id(mCursor.getString(mCursor.getColumnIndex("book_id")));
			String sourceUrl=mCursor.getString(mCursor
					.getColumnIndex("sourceUrl"));
			// A decrypt failure is printed and the row is still added, just without a sourceUrl; a
			// null or empty stored URL is also left unset.
			if(sourceUrl!=null&&!"".equals(sourceUrl)){
				try {
					y1.setSourceUrl(
							DesUtil.decrypt(sourceUrl));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
			ybjcs.add(y1);
		}
		mCursor.close();

		return ybjcs;
	}
	/**
	 * Returns the playable nodes of a book, those with a non-empty sourceUrl, joined to their book
	 * row for its name and ordered by nodeid, then fills in unit name and unit cover from
	 * findUnit. MainApplication.getUser_2() must return a user with a username, since it is
	 * dereferenced before any query runs.
	 */
	public List<FileBean> findYbjcbase1(String id) {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();

		Cursor mCursor =null;
		// For this literal account name the c.uid filter is left out, so the book's nodes are
		// listed whichever user the book row belongs to. For every other user the WHERE on c.uid
		// drops rows whose joined book has another uid or no book row at all.
		if(MainApplication.getUser_2().getUserName().equals("sample_account"))
		{
		 mCursor = db
				.rawQuery(
						"SELECT a.*,c.name as bookname  FROM book_detail a left join book c on c.bookid=a.book_id  where a.book_id = ?  and a.sourceUrl <>'' and a.sourceUrl is not null order by a.nodeid asc ",
						new String[] { id });
		}
		else
		{ 
			mCursor = db
					.rawQuery(
							"SELECT a.*,c.name as bookname  FROM book_detail a left join book c on c.bookid=a.book_id  where a.book_id = ? and c.uid=? and a.sourceUrl <>'' and a.sourceUrl is not null order by a.nodeid asc ",
							new String[] { id ,MainApplication.getUser_2().getUid()});
		}
		List<FileBean> ybjcs = new ArrayList<FileBean>();
		while (mCursor.moveToNext()) {
			String parentid = mCursor.getString(mCursor
					.getColumnIndex("parentid"));
			if (parentid == null || "".equals(parentid)) {
				parentid = "0";
			}
			String nodename = mCursor.getString(mCursor
					.getColumnIndex("nodename"));
			int ischeckoption = mCursor.getInt(mCursor
					.getColumnIndex("ischeckoption"));
			FileBean y1 = new FileBean();
			y1.set_id(mCursor.getString(mCursor.getColumnIndex("nodeid")));
			y1.setParentId(parentid);
			y1.setName(nodename);
			y1.setLrcUrl(mCursor.getString(mCursor.getColumnIndex("lrcUrl")));
			 
			y1.setLrcUrlLocal(mCursor.getString(mCursor
					.getColumnIndex("lrcUrlLocal")));
			y1.setLrcComplete(mCursor.getString(mCursor
					.getColumnIndex("lrcComplete")));
			y1.setLrcSize(mCursor.getString(mCursor
					.getColumnIndex("lrcSize")));
			y1.setSourceUrl(mCursor.getString(mCursor
					.getColumnIndex("sourceUrl")));
			
			y1.setSourceUrlLocal(mCursor.getString(mCursor
					.getColumnIndex("sourceUrlLocal")));
			y1.setSourceComplete(mCursor.getString(mCursor
					.getColumnIndex("sourceComplete")));
			y1.setSourceSize(mCursor.getString(mCursor
					.getColumnIndex("sourceSize")));
			y1.setIsCompleted(mCursor.getInt(mCursor
					.getColumnIndex("isCompleted")));
			y1.setText(mCursor.getString(mCursor
					.getColumnIndex("text")));
			y1.setBook_id(mCursor.getString(mCursor.getColumnIndex("book_id")));
			y1.setSourceType(mCursor.getString(mCursor.getColumnIndex("sourceType")));
			 
			y1.setBookname(mCursor.getString(mCursor
					.getColumnIndex("bookname")));
			y1.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
			
			ybjcs.add(y1);
		}
		mCursor.close();
		// Units are loaded once, before the loop, and searched for every node.
		List<FileBean> units=findUnit(id);
		try {
			for(int i=0;i<ybjcs.size();i++){
				if (ybjcs.get(i).getLrcUrl() != null
						&& !"".equals(ybjcs.get(i).getLrcUrl())) {
					ybjcs.get(i).setLrcUrl(
							DesUtil.decrypt(ybjcs.get(i).getLrcUrl()));
				} 
				if (ybjcs.get(i).getSourceUrl() != null
						&& !"".equals(ybjcs.get(i).getSourceUrl())) {
					ybjcs.get(i).setSourceUrl(
							DesUtil.decrypt(ybjcs.get(i).getSourceUrl()));
				}
				// A node belongs to the unit whose three-character id equals the first three
				// characters of its own nodeid; for example node "00104" takes its unit name and
				// local cover from unit "001", and the break keeps the first match. A nodeid
				// shorter than three characters throws inside the shared try, which ends the loop
				// just like a failed decrypt.
				for(FileBean u: units){
					if(u.get_id().equals(ybjcs.get(i).get_id().substring(0, 3))){
						ybjcs.get(i).setUnitname(u.getName());
						ybjcs.get(i).setUnitCover(u.getCoverLocal());
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ybjcs;
	}
	/**
	 * Builds one flat list of a book's nodes that have a recorded sourceSize, followed by their
	 * parent rows and then by those parents' parents, to show download progress. Leaf names get
	 * marker text plus a status suffix, and each leaf gets a percent text and a megabyte size.
	 * Parent rows keep their stored names, while grandparent rows get parent "0" and their content
	 * in the name.
	 */
	public List<FileBean> findYbjcbase3(String id) {
		
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"select a.* from book_detail a  where book_id = ?  and sourceSize is not null and  sourceSize <> ''   order by a.nodeid asc ",
						new String[] { id });
		List<FileBean> ybjcs = new ArrayList<FileBean>();
		// The leaves' parent ids feed the second query; String.valueOf turns a null parentid into
		// the text "null".
		List<String> parentIds = new ArrayList<String>();
		while (mCursor.moveToNext()) {
			String parentid = mCursor.getString(mCursor
					.getColumnIndex("parentid"));
			parentIds.add(String.valueOf(parentid));
			String nodename = mCursor.getString(mCursor
					.getColumnIndex("nodename"));
			int ischeckoption = mCursor.getInt(mCursor
					.getColumnIndex("ischeckoption"));
			String videotype = mCursor.getString(mCursor
					.getColumnIndex("sourceType"));
			
			FileBean y1 = new FileBean();
			y1.set_id(mCursor.getString(mCursor.getColumnIndex("nodeid")));
			y1.setParentId(parentid);
			y1.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
			y1.setSourceComplete(mCursor.getString(mCursor.getColumnIndex("sourceComplete")));
			y1.setSourceSize(mCursor.getString(mCursor.getColumnIndex("sourceSize")));
			y1.setSourceUrl(mCursor.getString(mCursor.getColumnIndex("sourceUrl")));
			y1.setSourceUrlLocal(mCursor.getString(mCursor.getColumnIndex("sourceUrlLocal")));
			// Every leaf gets the marker here, with no ischeckoption test as in findYbjcbase; the
			// status suffix is appended below.
			nodename = nodename + "---0===0###" + videotype+"$$$0";
			
			// Finished case: a recorded size, sourceComplete "1" and a local path. The inner path
			// test repeats part of this condition, so only the file test decides: down_load_ok2
			// with percent "mM" when the file exists, down_load_ok1 with "0M/mM" when it is gone.
			if(y1.getSourceSize()!=null&&!"".equals(y1.getSourceSize())&&"1".equals(y1.getSourceComplete())&&y1.getSourceUrlLocal()!=null&&!"".equals(y1.getSourceUrlLocal()))
			{
				double d=Double.parseDouble(y1.getSourceSize());
				// Bytes become megabytes rounded to one decimal; rounding mode 4 is
				// BigDecimal.ROUND_HALF_UP. For example 1572864 bytes gives 1.5, and 1000000 bytes
				// gives 0.9536..., which rounds to 1.0.
				BigDecimal bd = new BigDecimal((double) d / 1024.0 / 1024.0);
				bd = bd.setScale(1, 4);
				double m = bd.doubleValue();
				if(y1.getSourceUrlLocal()!=null&&!"".equals(y1.getSourceUrlLocal()))
				{
					File file=new File(y1.getSourceUrlLocal());
					if(file.exists())
					{
						y1.setPercent(""+m+"M");
						y1.setSourceSize(""+m+"");
						nodename+="down_load_ok2";
					}else
					{
						y1.setPercent("0M/"+m+"M");
						y1.setSourceSize(""+m+"");
						nodename+="down_load_ok1";
					}
				}
			}else
			{
				
				
				// The query already excludes null and empty sourceSize, so only stored text
				// reaches this parse; a non-numeric value would throw NumberFormatException out of
				// the method.
				double d=Double.parseDouble(y1.getSourceSize());
				BigDecimal bd = new BigDecimal((double) d / 1024.0 / 1024.0);
				bd = bd.setScale(1, 4);
				double m = bd.doubleValue();
			
				if(y1.getSourceUrlLocal()!=null&&!"".equals(y1.getSourceUrlLocal()))
				{
					File file=new File(y1.getSourceUrlLocal());
					if(file.exists())
					{
						// Partial progress compares the file's current length with the expected
						// size: 1048576 bytes on disk against a sourceSize of 3145728 gives
						// "1.0M/3.0M".
						double s=file.length();
						  bd = new BigDecimal((double) s / 1024.0 / 1024.0);
						  bd = bd.setScale(1, 4);
						double n = bd.doubleValue();
					   
						y1.setPercent(""+n+"M/"+m+"M");
					}else
					{
						y1.setPercent("0M/"+m+"M");
					}
				}
				else
				{
				
					 
					y1.setPercent("0M/"+m+"M");
				}
				// sourceSize is replaced by its megabyte text, so callers of this method no longer
				// see bytes.
				y1.setSourceSize(""+m+"");
				nodename+="down_load_ok1";
			}
			y1.setName(nodename);
			 
			y1.setLrcUrl(mCursor.getString(mCursor.getColumnIndex("lrcUrl")));
			 
			y1.setLrcUrlLocal(mCursor.getString(mCursor
					.getColumnIndex("lrcUrlLocal")));
			y1.setLrcComplete(mCursor.getString(mCursor
					.getColumnIndex("lrcComplete")));
			y1.setLrcSize(mCursor.getString(mCursor
					.getColumnIndex("lrcSize")));
			y1.setIsCompleted(mCursor.getInt(mCursor
					.getColumnIndex("isCompleted")));
			y1.setText(mCursor.getString(mCursor
					.getColumnIndex("text")));
			y1.setBook_id(mCursor.getString(mCursor.getColumnIndex("book_id")));
			y1.setSourceType(mCursor.getString(mCursor.getColumnIndex("sourceType")));
			ybjcs.add(y1);
		}
		mCursor.close();

		// The parent lookups run only when leaves were found; with none, the empty list is
		// returned right after the first query.
		if(ybjcs.size()>0){
			try {
				for(int i=0;i<ybjcs.size();i++){
					if (ybjcs.get(i).getLrcUrl() != null
							&& !"".equals(ybjcs.get(i).getLrcUrl())) {
						ybjcs.get(i).setLrcUrl(
								DesUtil.decrypt(ybjcs.get(i).getLrcUrl()));
					} 
					if (ybjcs.get(i).getSourceUrl() != null
							&& !"".equals(ybjcs.get(i).getSourceUrl())) {
						ybjcs.get(i).setSourceUrl(
								DesUtil.decrypt(ybjcs.get(i).getSourceUrl()));
					}
				}
			} catch (Exception e1) {
			e1.printStackTrace();
		}
		
			// One placeholder per collected parent id, with the book id bound first through
			// joinArgs. Repeated ids cause no duplicates, because IN returns each matching row
			// once.
			Cursor mCursor1 = db
					.rawQuery(
							"select a.* from book_detail a  where book_id = ? and nodeid in ("+placeholders(parentIds.size())+")   order by a.nodeid asc ",
							joinArgs(id, parentIds));
			// The list is refilled with the parents of these rows, which feed the third query.
			parentIds = new ArrayList<String>();
			while (mCursor1.moveToNext()) {
				String parentid = mCursor1.getString(mCursor1
						.getColumnIndex("parentid"));
				parentIds.add(String.valueOf(parentid));
				String nodename = mCursor1.getString(mCursor1
						.getColumnIndex("nodename"));
				int ischeckoption = mCursor1.getInt(mCursor1
						.getColumnIndex("ischeckoption"));
				String videotype = mCursor1.getString(mCursor1
						.getColumnIndex("sourceType"));
				FileBean y1 = new FileBean();
				y1.set_id(mCursor1.getString(mCursor1.getColumnIndex("nodeid")));
				y1.setParentId(parentid);
				y1.setName(nodename);
				y1.setLrcUrl(mCursor1.getString(mCursor1.getColumnIndex("lrcUrl")));
				 
				y1.setLrcUrlLocal(mCursor1.getString(mCursor1
						.getColumnIndex("lrcUrlLocal")));
				y1.setLrcComplete(mCursor1.getString(mCursor1
						.getColumnIndex("lrcComplete")));
				y1.setLrcSize(mCursor1.getString(mCursor1
						.getColumnIndex("lrcSize")));
				
				y1.setSourceUrl(mCursor1.getString(mCursor1
						.getColumnIndex("sourceUrl")));
				y1.setSourceUrlLocal(mCursor1.getString(mCursor1
						.getColumnIndex("sourceUrlLocal")));
				y1.setSourceComplete(mCursor1.getString(mCursor1
						.getColumnIndex("sourceComplete")));
				y1.setSourceSize(mCursor1.getString(mCursor1
						.getColumnIndex("sourceSize")));
				y1.setIsCompleted(mCursor1.getInt(mCursor1
						.getColumnIndex("isCompleted")));
				y1.setText(mCursor1.getString(mCursor1
						.getColumnIndex("text")));
				y1.setBook_id(mCursor1.getString(mCursor1.getColumnIndex("book_id")));
				y1.setSourceType(mCursor1.getString(mCursor1.getColumnIndex("sourceType")));
				ybjcs.add(y1);
			}
			mCursor1.close();
			// Third level: the parents of the parents. These are the top rows of the list, hence
			// the fixed parent id "0" below.
			Cursor mCursor2 = db
					.rawQuery(
							"select a.* from book_detail a  where book_id = ? and nodeid in ("+placeholders(parentIds.size())+")   order by a.nodeid asc ",
							joinArgs(id, parentIds));
			while (mCursor2.moveToNext()) {
				String parentid = "0";
				String nodename = mCursor2.getString(mCursor2
						.getColumnIndex("nodename"));
				int ischeckoption = mCursor2.getInt(mCursor2
						.getColumnIndex("ischeckoption"));
				String videotype = mCursor2.getString(mCursor2
						.getColumnIndex("sourceType"));
				
				FileBean y1 = new FileBean();
				y1.set_id(mCursor2.getString(mCursor2.getColumnIndex("nodeid")));
				y1.setParentId(parentid);
				y1.setContent(mCursor2.getString(mCursor2.getColumnIndex("content")));
			
				
				// Top rows show name, four spaces and content, then the marker with 0 after ###;
				// for example name "U1" and content "Hi" gives "U1    Hi---0===0###0$$$0".
				y1.setName(nodename+"    "+y1.getContent()+"---0===0###0$$$0");
				 
				y1.setLrcUrl(mCursor2.getString(mCursor2.getColumnIndex("lrcUrl")));
				 
				y1.setLrcUrlLocal(mCursor2.getString(mCursor2
						.getColumnIndex("lrcUrlLocal")));
				y1.setLrcComplete(mCursor2.getString(mCursor2
						.getColumnIndex("lrcComplete")));
				y1.setLrcSize(mCursor2.getString(mCursor2
						.getColumnIndex("lrcSize")));
				
				y1.setSourceUrl(mCursor2.getString(mCursor2
						.getColumnIndex("sourceUrl")));
				y1.setSourceUrlLocal(mCursor2.getString(mCursor2
						.getColumnIndex("sourceUrlLocal")));
				y1.setSourceComplete(mCursor2.getString(mCursor2
						.getColumnIndex("sourceComplete")));
				y1.setSourceSize(mCursor2.getString(mCursor2
						.getColumnIndex("sourceSize")));
				y1.setIsCompleted(mCursor2.getInt(mCursor2
						.getColumnIndex("isCompleted")));
				y1.setText(mCursor2.getString(mCursor2
						.getColumnIndex("text")));
				y1.setBook_id(mCursor2.getString(mCursor2.getColumnIndex("book_id")));
				y1.setSourceType(mCursor2.getString(mCursor2.getColumnIndex("sourceType")));
				ybjcs.add(y1);
			}
			mCursor2.close();
		}
		return ybjcs;
	}
	
	/**
	 * Returns size and progress for each node of a book that has a non-null sourceSize, without
	 * names or URLs. The percent text is "mM" when done and "nM/mM" while partial.
	 */
	public List<FileBean> findYbjcbase4(String id) {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"select a.nodeid ,a.sourceSize, a.sourceUrlLocal ,a.sourceComplete from book_detail a  where book_id = ?  and sourceSize is not null    ",
						new String[] { id });
		List<FileBean> ybjcs = new ArrayList<FileBean>();
	
		while (mCursor.moveToNext()) {
			FileBean y1 = new FileBean();
			y1.set_id(mCursor.getString(mCursor.getColumnIndex("nodeid")));
			y1.setSourceSize(mCursor.getString(mCursor.getColumnIndex("sourceSize")));
			y1.setSourceUrlLocal(mCursor.getString(mCursor.getColumnIndex("sourceUrlLocal")));
		
			
			y1.setSourceComplete(mCursor.getString(mCursor.getColumnIndex("sourceComplete")));
			
			// Unit and group rows are stored with an empty size and have nothing to show.
			if ("".equals(y1.getSourceSize())) {
				continue;
			}
			double d=Double.parseDouble(y1.getSourceSize());
			BigDecimal bd = new BigDecimal((double) d / 1024.0 / 1024.0);
			bd = bd.setScale(1, 4);
			 double m = bd.doubleValue();
			
			// sourceComplete "1" counts as done without any check of the file.
			if("1".equals(y1.getSourceComplete()))
			{
				y1.setPercent(""+m+"M");
			}else
			{
				 // With a local path, percent is set only when the file exists, so a missing file
				 // leaves it unset. With no path the node shows "0M/mM".
				 if(y1.getSourceUrlLocal()!=null&&!"".equals(y1.getSourceUrlLocal()))
				{
					 File file=new File(y1.getSourceUrlLocal());
						if(file.exists())
						{
							double s=file.length();
							  bd = new BigDecimal((double) s / 1024.0 / 1024.0);
							  bd = bd.setScale(1, 4);
							 double n = bd.doubleValue();
							 // When the rounded file size equals the rounded expected size the
							 // node shows as done: 3144000 and 3145728 bytes both round to 3.0,
							 // giving "3.0M".
							 if(n==m)
							 {
								 y1.setPercent(""+m+"M");
							 }else
							 {
								 y1.setPercent(""+n+"M/"+m+"M");
							 }
						}
				}
				else
				{
					 
					y1.setPercent("0M/"+m+"M");
				} 
			}
			// As in findYbjcbase3, the returned sourceSize is megabyte text, not bytes.
			y1.setSourceSize(""+m+"");
			
			ybjcs.add(y1);
			
		}
		mCursor.close();

		return ybjcs;
	}
	
	
	/**
	 * Returns how many detail rows the book has; 0 means none are stored for it.
	 */
	public int findIsHaveBookD(String bookid) {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db.rawQuery(
				"select count(*) c from book_detail a where book_id = ? ",
				new String[] { bookid });
		int count=0;
		if (mCursor.moveToNext()) {
			count=mCursor.getInt(mCursor.getColumnIndex("c"));
		}
		mCursor.close();
		return count;
	}
	/**
	 * Returns the book's tags in ascending tag_id order.
	 */
	public List<Tag> findtab(String id) {

		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"SELECT tag_id ,tag_name FROM book_tag a where book_id=? order by tag_id asc ",
						new String[] { id });
		List<Tag> tags = new ArrayList<Tag>();
		while (mCursor.moveToNext()) {
			Tag tag = new Tag();
			tag.setTag_id(mCursor.getInt(mCursor.getColumnIndex("tag_id")));
			tag.setTag_name(mCursor.getString(mCursor.getColumnIndex("tag_name")));
			tags.add(tag);
		}
		mCursor.close();

		return tags;
	}
	/**
	 * Returns all nodes of a book in sort order and decorates names by nodeid length. Nodes with
	 * ischeckoption 1 and a nodeid longer than seven characters get the marker and a download
	 * status, and those with a three-character nodeid get their content and a fixed marker.
	 */
	public List<FileBean> findYbjcbase2(String id) {

		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"select a.* from book_detail a where book_id = ? order by a.sort asc ",
						new String[] { id });
		List<FileBean> ybjcs = new ArrayList<FileBean>();
		while (mCursor.moveToNext()) {
			String parentid = mCursor.getString(mCursor
					.getColumnIndex("parentid"));
			if (parentid == null || "".equals(parentid)) {
				parentid = "0";
			}
			String nodename = mCursor.getString(mCursor
					.getColumnIndex("nodename"));
			int ischeckoption = mCursor.getInt(mCursor
					.getColumnIndex("ischeckoption"));
			String videotype = mCursor.getString(mCursor
					.getColumnIndex("sourceType"));
			FileBean y1 = new FileBean();
			y1.set_id(mCursor.getString(mCursor.getColumnIndex("nodeid")));
			y1.setParentId(parentid);
		
			y1.setSourceUrlLocal(mCursor.getString(mCursor
					.getColumnIndex("sourceUrlLocal")));
			y1.setIsCompleted(mCursor.getInt(mCursor
					.getColumnIndex("isCompleted")));
			y1.setSourceComplete(mCursor.getString(mCursor
					.getColumnIndex("sourceComplete")));
			y1.setSourceSize(mCursor.getString(mCursor
					.getColumnIndex("sourceSize")));
			
			
			// Status suffix: down_load_ok0 when no size is recorded, down_load_ok2 when size,
			// sourceComplete "1" and a local path are all present, and down_load_ok1 otherwise.
			// Unlike findYbjcbase3, the file on disk is not checked.
			if (ischeckoption == 1 && y1.get_id().length() > 7) {
				nodename = nodename + "---0===0###" + videotype+"$$$0";
				if(y1.getSourceSize()!=null&&!"".equals(y1.getSourceSize()))
				{
					if(y1.getSourceSize()!=null&&!"".equals(y1.getSourceSize())&&"1".equals(y1.getSourceComplete())&&y1.getSourceUrlLocal()!=null&&!"".equals(y1.getSourceUrlLocal()))
					{
						nodename+="down_load_ok2";
					}else
					{
						nodename+="down_load_ok1";
					}
				}else
				{
					nodename+="down_load_ok0";
				}
			}
			
			// content is read before the three-character test because that branch puts it in the
			// name; for example "U1" with content "Hi" becomes "U1    Hi---0===0###2$$$0".
			y1.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
			
			if (ischeckoption == 1 && y1.get_id().length() == 3) {
				nodename = nodename + "    "+y1.getContent()+"---0===0###2$$$0";
			}
			y1.setName(nodename);
			 
			y1.setLrcUrl(mCursor.getString(mCursor.getColumnIndex("lrcUrl")));
			 
			y1.setLrcUrlLocal(mCursor.getString(mCursor
					.getColumnIndex("lrcUrlLocal")));
			y1.setLrcComplete(mCursor.getString(mCursor
					.getColumnIndex("lrcComplete")));
			y1.setLrcSize(mCursor.getString(mCursor
					.getColumnIndex("lrcSize")));
			y1.setSourceUrl(mCursor.getString(mCursor
					.getColumnIndex("sourceUrl")));
			y1.setText(mCursor.getString(mCursor
					.getColumnIndex("text")));
			y1.setBook_id(mCursor.getString(mCursor.getColumnIndex("book_id")));
			// videotype holds the same sourceType column that was read earlier.
			y1.setSourceType(videotype);
			ybjcs.add(y1);
		}
		mCursor.close();
		try {
			for(int i=0;i<ybjcs.size();i++){
				if (ybjcs.get(i).getLrcUrl() != null
						&& !"".equals(ybjcs.get(i).getLrcUrl())) {
					ybjcs.get(i).setLrcUrl(
							DesUtil.decrypt(ybjcs.get(i).getLrcUrl()));
				} 
				if (ybjcs.get(i).getSourceUrl() != null
						&& !"".equals(ybjcs.get(i).getSourceUrl())) {
					ybjcs.get(i).setSourceUrl(
							DesUtil.decrypt(ybjcs.get(i).getSourceUrl()));
				}
			}
		
			
			
		
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ybjcs;
	}
	/**
	 * Returns true once the book has one level-0 detail row; the loop reads at most one row.
	 */
	public boolean hasBookUnit(String book_id) {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						" select nodeid from book_detail a where level =0 and  book_id = ? order by a.sort asc ",
						new String[] {book_id });
		boolean t=false;
		while (mCursor.moveToNext()) {
			t=true;
			break;
		}
	
		mCursor.close();
		return t;
	}
	/**
	 * Returns the book's level-0 detail rows in sort order, with a null or empty parentid mapped
	 * to "0".
	 */
	public List<BookDetail> findBookUnit(String book_id) {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						" select a.* from book_detail a where level =0 and  book_id = ? order by a.sort asc ",
						new String[] {book_id });
		List<BookDetail> books = new ArrayList<BookDetail>();
		while (mCursor.moveToNext()) {
			String parentid = mCursor.getString(mCursor
					.getColumnIndex("parentid"));
			if (parentid == null || "".equals(parentid)) {
				parentid = "0";
			}
			String nodename = mCursor.getString(mCursor
					.getColumnIndex("nodename"));
			BookDetail y1 = new BookDetail();
			y1.setId(mCursor.getString(mCursor.getColumnIndex("nodeid")));
			y1.setCover(mCursor.getString(mCursor.getColumnIndex("cover")));
			y1.setParentId(parentid);
			y1.setSourceUrlLocal(mCursor.getString(mCursor
					.getColumnIndex("sourceUrlLocal")));
			y1.setLevel(mCursor.getInt(mCursor
					.getColumnIndex("level")));
			y1.setSourceComplete(mCursor.getString(mCursor
					.getColumnIndex("sourceComplete")));
			y1.setSourceSize(mCursor.getString(mCursor
					.getColumnIndex("sourceSize")));
			y1.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
		
			y1.setName(nodename);
			y1.setBook_id(mCursor.getString(mCursor.getColumnIndex("book_id")));
			books.add(y1);
		}
	
		mCursor.close();
		return books;
	}
	
	/**
	 * Looks a node up by nodeid alone, across all books, and returns the first row found, or null
	 * when there is none. Unlike findBookUnit, it also fills coverLocal.
	 */
	public BookDetail getBookUnit(String nodeid) {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						" select a.* from book_detail a where  nodeid = ?  ",
						new String[] {nodeid });
		List<BookDetail> books = new ArrayList<BookDetail>();
		while (mCursor.moveToNext()) {
			String parentid = mCursor.getString(mCursor
					.getColumnIndex("parentid"));
			if (parentid == null || "".equals(parentid)) {
				parentid = "0";
			}
			String nodename = mCursor.getString(mCursor
					.getColumnIndex("nodename"));
			BookDetail y1 = new BookDetail();
			y1.setId(mCursor.getString(mCursor.getColumnIndex("nodeid")));
			y1.setCover(mCursor.getString(mCursor.getColumnIndex("cover")));
			y1.setCoverLocal(mCursor.getString(mCursor.getColumnIndex("coverLocal")));
			y1.setParentId(parentid);
			y1.setSourceUrlLocal(mCursor.getString(mCursor
					.getColumnIndex("sourceUrlLocal")));
			y1.setLevel(mCursor.getInt(mCursor
					.getColumnIndex("level")));
			y1.setSourceComplete(mCursor.getString(mCursor
					.getColumnIndex("sourceComplete")));
			y1.setSourceSize(mCursor.getString(mCursor
					.getColumnIndex("sourceSize")));
			y1.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
		
			y1.setName(nodename);
			y1.setBook_id(mCursor.getString(mCursor.getColumnIndex("book_id")));
			books.add(y1);
		}
	
		mCursor.close();
		// books is never null at this point; the size test alone decides between the first row and
		// null.
		if(books!=null&&books.size()>0)
			return books.get(0);
		else return null;
	}
	
	
	
	/**
	 * Returns the unit_type rows of one unit. An exception while reading is printed and the rows
	 * read so far are returned; the catch does not rethrow, so the cursor is still closed.
	 */
	public List<UnitType> findBookUnitType(String unit_id) {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db.rawQuery(
				"SELECT * FROM unit_type where unit_id=? ",
				new String[] { unit_id });
		List<UnitType> books = new ArrayList<UnitType>();
		try{
		while (mCursor.moveToNext()) {
			UnitType book = new UnitType();
			book.setName(mCursor.getString(mCursor.getColumnIndex("name")));
			book.setStatus(mCursor.getString(mCursor.getColumnIndex("status")));
			book.setZone_type(mCursor.getString(mCursor
					.getColumnIndex("zone_type")));
			book.setUnit_id(mCursor.getString(mCursor.getColumnIndex("unit_id")));
			books.add(book);
		}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		mCursor.close();
		return books;
	}
	/**
	 * Merges two levels for one unit and zone type into one ordered list: each row from
	 * findBookDetail1 is followed by its children from findBookDetail2, found by matching a
	 * child's parentId to the row's id. Children get isend "0", then the last entry added for each
	 * group gets "1", which is the row itself when it has no children. Rows A with children a1, a2
	 * and B with none give A, a1(0), a2(1), B(1). Children whose parent is not a first-level row
	 * are left out.
	 */
	public List<BookDetail> findBookDetail(String unit_id,String type) {
		
		List<BookDetail> details= new ArrayList<BookDetail>();
		List<BookDetail> details1=findBookDetail1(unit_id,type);
		List<BookDetail> details2=findBookDetail2(unit_id,type);
		for(BookDetail detail1:details1)
		{
			details.add(detail1);
			for(BookDetail detail2:details2)
			{
				if(detail1.getId().equals(detail2.getParentId()))
				{
					detail2.setIsend("0");
					details.add(detail2);
				}
				
			}
			details.get(details.size()-1).setIsend("1");
		}
		return details;
	}
	/**
	 * First-level rows have a parentid made of type, an underscore and unit_id, so type "voice"
	 * and unit_id "12" give "voice_12"; zone_type must also equal type. Rows come back in sort
	 * order.
	 */
	public List<BookDetail> findBookDetail1(String unit_id,String type) {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"SELECT a.* FROM book_detail a     where a.parentid=? and  a.zone_type=?   order by  a.sort asc ",
						new String[] { type+"_"+unit_id,type });
		List<BookDetail> books = new ArrayList<BookDetail>();
		while (mCursor.moveToNext()) {
			 
			BookDetail y1 = new BookDetail();
			y1.setId(mCursor.getString(mCursor.getColumnIndex("nodeid")));
			y1.setCover(mCursor.getString(mCursor.getColumnIndex("cover")));
			y1.setParentId(mCursor.getString(mCursor.getColumnIndex("parentid")));
			y1.setName(mCursor.getString(mCursor.getColumnIndex("nodename")));
			y1.setBook_id(mCursor.getString(mCursor.getColumnIndex("book_id")));
			y1.setLevel(mCursor.getInt(mCursor.getColumnIndex("level")));
			y1.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
			y1.setZone_type(mCursor.getString(mCursor.getColumnIndex("zone_type")));
			books.add(y1);
		}
		mCursor.close();
		return books;
	}
	
	/**
	 * Second-level rows are those whose parent row has that same type_unit_id parentid. The self
	 * join on parentid = nodeid finds the parent, and the WHERE on b makes the left join act as an
	 * inner join.
	 */
	public List<BookDetail> findBookDetail2(String unit_id,String type) {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"SELECT a.* FROM book_detail a  left join book_detail b " +
				"on a.parentid=b.nodeid   where "+
								"  b.parentid=? and  a.zone_type=? order by  a.sort asc",
						new String[] {type+"_"+unit_id,type });
		List<BookDetail> books = new ArrayList<BookDetail>();
		// One cover URL from MainApplication goes into all three cover fields of every row; the
		// row's own cover columns are not read.
		String cover = MainApplication.getCoverUrl();
		while (mCursor.moveToNext()) {
			 
			BookDetail y1 = new BookDetail();
			y1.setId(mCursor.getString(mCursor.getColumnIndex("nodeid")));
			y1.setCover(cover);
			y1.setCoverLocal(cover);
			y1.setUnitCover(cover);
			y1.setParentId(mCursor.getString(mCursor.getColumnIndex("parentid")));
			y1.setName(mCursor.getString(mCursor.getColumnIndex("nodename")));
			y1.setBook_id(mCursor.getString(mCursor.getColumnIndex("book_id")));
			y1.setLrcUrlLocal(mCursor.getString(mCursor.getColumnIndex("lrcUrlLocal")));

			y1.setSourceUrlLocal(mCursor.getString(mCursor.getColumnIndex("sourceUrlLocal")));
			
			
			String sourceUrl = mCursor.getString(mCursor
					.getColumnIndex("sourceUrl"));
			String lrcUrl = mCursor.getString(mCursor
					.getColumnIndex("lrcUrl"));
			// Both URLs are decrypted only when sourceUrl is non-empty, and failures are ignored
			// silently. If sourceUrl decrypts but lrcUrl throws, the row keeps its source URL and
			// has no lyric URL.
			if((sourceUrl!=null&&!"".equals(sourceUrl))){
				try {
					y1.setSourceUrl(DesUtil.decrypt(sourceUrl));
					y1.setLrcUrl(DesUtil.decrypt(lrcUrl));
				} catch (Exception e) {
				}
			}
			
			y1.setSourceType(mCursor.getString(mCursor.getColumnIndex("sourceType")));
			y1.setLevel(mCursor.getInt(mCursor.getColumnIndex("level")));
			y1.setSourceComplete(mCursor.getString(mCursor.getColumnIndex("sourceComplete")));
			String sourceSizes=mCursor.getString(mCursor.getColumnIndex("sourceSize"));
			// sourceSize1 keeps the stored byte text, while sourceSize gets a megabyte label
			// below.
			y1.setSourceSize1(sourceSizes);
			// For type "test" sourceSize stays unset; otherwise 2621440 bytes becomes "2.5M" and a
			// missing size "0M".
			if(!"test".equals(type))
			{
			if(sourceSizes!=null&&!"".equals(sourceSizes))
			{
				double d=Double.parseDouble(sourceSizes);
				BigDecimal bd = new BigDecimal((double) d / 1024.0 / 1024.0);
				bd = bd.setScale(1, 4);
				 double m = bd.doubleValue();
				 y1.setSourceSize(""+m+"M");
			}
			else
			{
				y1.setSourceSize("0M");
			}
			}
			y1.setSourceTime(mCursor.getString(mCursor.getColumnIndex("sourceTime")));
			y1.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
			y1.setZone_type(mCursor.getString(mCursor.getColumnIndex("zone_type")));
			y1.setDialogue_size(mCursor.getString(mCursor.getColumnIndex("dialogue_size")));
			y1.setRoles(mCursor.getString(mCursor.getColumnIndex("roles")));
			books.add(y1);
		}
		mCursor.close();
		return books;
	}
	
	/**
	 * Returns all nodes of a book in nodeid order, appends "%%%0" to the names of selectable
	 * nodes, then decrypts both URLs in the same stop-at-first-failure pass as findYbjcbase.
	 */
	public List<FileBean> findBookDownLoadSelect(String id) {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"select a.* from book_detail a where book_id = ? order by a.nodeid asc ",
						new String[] { id });
		List<FileBean> ybjcs = new ArrayList<FileBean>();
		while (mCursor.moveToNext()) {
			String parentid = mCursor.getString(mCursor
					.getColumnIndex("parentid"));
			if (parentid == null || "".equals(parentid)) {
				parentid = "0";
			}
			String nodename = mCursor.getString(mCursor
					.getColumnIndex("nodename"));
			int ischeckoption = mCursor.getInt(mCursor
					.getColumnIndex("ischeckoption"));
		
			// rows saved by saveBookDetail1 carry no ischeckoption: one with a source can be chosen too
			if (ischeckoption == 1 || !TextUtils.isEmpty(mCursor.getString(mCursor.getColumnIndex("sourceUrl")))) {
				 
				nodename = nodename + "%%%0";
			}
			
			
			FileBean y1 = new FileBean();
			y1.set_id(mCursor.getString(mCursor.getColumnIndex("nodeid")));
			y1.setParentId(parentid);
			y1.setName(nodename);
			y1.setLrcUrl(mCursor.getString(mCursor.getColumnIndex("lrcUrl")));
			 
			y1.setLrcUrlLocal(mCursor.getString(mCursor
					.getColumnIndex("lrcUrlLocal")));
			y1.setLrcComplete(mCursor.getString(mCursor
					.getColumnIndex("lrcComplete")));
			y1.setLrcSize(mCursor.getString(mCursor
					.getColumnIndex("lrcSize")));
			y1.setSourceUrl(mCursor.getString(mCursor
					.getColumnIndex("sourceUrl")));
			
			y1.setSourceUrlLocal(mCursor.getString(mCursor
					.getColumnIndex("sourceUrlLocal")));
			y1.setSourceComplete(mCursor.getString(mCursor
					.getColumnIndex("sourceComplete")));
			y1.setSourceSize(mCursor.getString(mCursor
					.getColumnIndex("sourceSize")));
			y1.setIsCompleted(mCursor.getInt(mCursor
					.getColumnIndex("isCompleted")));
			y1.setText(mCursor.getString(mCursor
					.getColumnIndex("text")));
			y1.setBook_id(mCursor.getString(mCursor.getColumnIndex("book_id")));
			y1.setSourceType(mCursor.getString(mCursor.getColumnIndex("sourceType")));
			ybjcs.add(y1);
		}
		mCursor.close();
		try {
			for(int i=0;i<ybjcs.size();i++){
				if (ybjcs.get(i).getLrcUrl() != null
						&& !"".equals(ybjcs.get(i).getLrcUrl())) {
					ybjcs.get(i).setLrcUrl(
							DesUtil.decrypt(ybjcs.get(i).getLrcUrl()));
				} 
				if (ybjcs.get(i).getSourceUrl() != null
						&& !"".equals(ybjcs.get(i).getSourceUrl())) {
					ybjcs.get(i).setSourceUrl(
							DesUtil.decrypt(ybjcs.get(i).getSourceUrl()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ybjcs;
	}
	
	
	/**
	 * Summarises, for one user, each book on the app's download list: the count of detail rows
	 * with a non-null sourcesize, their summed size, and the book's name, cover and status, newest
	 * book first. The id list comes from MainApplication.getDownloadBookId() as text, is split by
	 * splitIdList, and each id is bound as its own parameter.
	 */
	public List<Books> findBooksByDownload(String uid) {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		List<String> downloadIds = splitIdList(String.valueOf(MainApplication.getDownloadBookId()));
		Cursor mCursor = db
				.rawQuery(
						"SELECT count(a.sourcesize) c,sum(a.sourcesize) sourcesize,b.bookID,b.name,b.coverLocal,b.status FROM book_detail a " +
						"left join book b on a.book_id=b.bookid " +
						"where   uid = ?  and bookid in ("+placeholders(downloadIds.size())+") " +
						"  group  by b.bookid,b.name,b.coverLocal,b.status  order by b.create_time desc ",
						joinArgs(uid, downloadIds));
		List<Books> books = new ArrayList<Books>();
		while (mCursor.moveToNext()) {
			Books book = new Books();
			int c=mCursor.getInt(mCursor.getColumnIndex("c"));
			// count(a.sourcesize) skips NULL sizes, so a book whose rows all lack a size yields 0.
			// Its id is passed to MainApplication.delDownloadBookId and the book is left out of
			// the result.
			if(c==0)
			{
				MainApplication.delDownloadBookId(mCursor.getString(mCursor.getColumnIndex("bookID")));
				continue;
			}
			book.setSourceCount(mCursor.getInt(mCursor.getColumnIndex("c")));
			book.setSourcesize(mCursor.getLong(mCursor
					.getColumnIndex("sourcesize")));
			
			book.setCoverLocal(mCursor.getString(mCursor.getColumnIndex("coverLocal")));
			book.setName(mCursor.getString(mCursor.getColumnIndex("name")));
			book.setBookID(mCursor.getString(mCursor.getColumnIndex("bookID")));
			book.setStatus(mCursor.getString(mCursor.getColumnIndex("status")));
			books.add(book);
		}
		mCursor.close();
		return books;
	}
	
	/**
	 * Writes nodes in one transaction with one compiled statement rebound for each row. REPLACE
	 * removes an existing row that conflicts on a unique key before inserting, so for a replaced
	 * node the unlisted columns, such as sourceUrlLocal and sourceComplete, return to their
	 * defaults. isCompleted is written as the constant 1.
	 */
	public void saveBookDetail(List<FileBean> ybjcs) {
		String sql = "replace into book_detail (book_id,nodeid,parentid,nodename,ischeckoption,sort,  lrcUrl,sourceUrl,isCompleted,content,text,cover,sourceType)  values(?,?,?,?,?,?,?,?,1,?,?,?,?)";
		SQLiteDatabase db = hyDatabase.getWritableDatabase();
		SQLiteStatement stat = db.compileStatement(sql);
		db.beginTransaction();
		for (int i = 0; i < ybjcs.size(); i++) {
			
			// bindString rejects null, so book id, nodeid, parentId, name and sort must be set.
			// The other text fields fall back to an empty string, and ischeckoption is bound as
			// its decimal text.
			stat.bindString(1, ybjcs.get(i).getBook_id());
			stat.bindString(2, ybjcs.get(i).get_id());
			stat.bindString(3, ybjcs.get(i).getParentId());
			stat.bindString(4, ybjcs.get(i).getName());
			stat.bindString(5, ""+ybjcs.get(i).getIscheckoption());
			stat.bindString(6, ybjcs.get(i).getSort());
			stat.bindString(7, ybjcs.get(i).getLrcUrl()==null?"":ybjcs.get(i).getLrcUrl());
			stat.bindString(8, ybjcs.get(i).getSourceUrl()==null?"":ybjcs.get(i).getSourceUrl());
			stat.bindString(9, ybjcs.get(i).getContent()==null?"":ybjcs.get(i).getContent());
			stat.bindString(10, ybjcs.get(i).getText()==null?"":ybjcs.get(i).getText());
			stat.bindString(11, ybjcs.get(i).getCover()==null?"":ybjcs.get(i).getCover());
			stat.bindString(12, ybjcs.get(i).getSourceType()==null?"":ybjcs.get(i).getSourceType());
			stat.executeInsert();
		}
		// Success is marked only after the last row, so all rows are committed together.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * BookDetail version of saveBookDetail that also stores level and sort as integers, resource
	 * and zone fields, dialogue size, roles, size and time. The same REPLACE and non-null rules
	 * hold for book id, id, parent id and name.
	 */
	public void saveBookDetail1(List<BookDetail> ybjcs) {
		String sql = "replace into book_detail (book_id,nodeid,parentid,nodename,level ,sort,  lrcUrl,sourceUrl,content,text,cover,sourceType,resource_name, resource_type,zone_type,dialogue_size,roles,sourceSize,sourceTime ) " +
				" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteDatabase db = hyDatabase.getWritableDatabase();
		SQLiteStatement stat = db.compileStatement(sql);
		db.beginTransaction();
		for (int i = 0; i < ybjcs.size(); i++) {
			stat.bindString(1, ybjcs.get(i).getBook_id());
			stat.bindString(2, ybjcs.get(i).getId());
			stat.bindString(3, ybjcs.get(i).getParentId());
			stat.bindString(4, ybjcs.get(i).getName());
			stat.bindLong(5, ybjcs.get(i).getLevel());
			stat.bindLong(6, ybjcs.get(i).getSort());
			stat.bindString(7, ybjcs.get(i).getLrcUrl()==null?"":ybjcs.get(i).getLrcUrl());
			stat.bindString(8, ybjcs.get(i).getSourceUrl()==null?"":ybjcs.get(i).getSourceUrl());
			stat.bindString(9, ybjcs.get(i).getContent()==null?"":ybjcs.get(i).getContent());
			// The text column receives the node name; no separate text value is bound.
			stat.bindString(10, ybjcs.get(i).getName());
			stat.bindString(11, ybjcs.get(i).getCover()==null?"":ybjcs.get(i).getCover());
			stat.bindString(12, ybjcs.get(i).getSourceType()==null?"":ybjcs.get(i).getSourceType());
			stat.bindString(13, ybjcs.get(i).getResource_name()==null?"":ybjcs.get(i).getResource_name());
			stat.bindString(14, ybjcs.get(i).getResource_type()==null?"":ybjcs.get(i).getResource_type());
			stat.bindString(15, ybjcs.get(i).getZone_type()==null?"":ybjcs.get(i).getZone_type());
			stat.bindString(16, ybjcs.get(i).getDialogue_size()==null?"":ybjcs.get(i).getDialogue_size());
			stat.bindString(17, ybjcs.get(i).getRoles()==null?"":ybjcs.get(i).getRoles());
			// sourceSize is stored as given; the readers above divide it by 1048576 to show
			// megabytes, so it has to be a byte count for those labels to hold.
			stat.bindString(18, ybjcs.get(i).getSourceSize()==null?"":ybjcs.get(i).getSourceSize());
			stat.bindString(19, ybjcs.get(i).getSourceTime()==null?"":ybjcs.get(i).getSourceTime());
			
			stat.executeInsert();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Upserts unit types in one transaction; all five fields are bound with bindString and so must
	 * be non-null.
	 */
	public void saveUnitType(List<UnitType> ybjcs) {
		String sql = "replace into unit_type (id,name,status,zone_type,unit_id)  values(?,?,?,?,?)";
		SQLiteDatabase db = hyDatabase.getWritableDatabase();
		SQLiteStatement stat = db.compileStatement(sql);
		db.beginTransaction();
		for (int i = 0; i < ybjcs.size(); i++) {
			stat.bindString(1, ybjcs.get(i).getId());
			stat.bindString(2, ybjcs.get(i).getName());
			stat.bindString(3, ybjcs.get(i).getStatus());
			stat.bindString(4, ybjcs.get(i).getZone_type());
			stat.bindString(5, ybjcs.get(i).getUnit_id());
			 
			stat.executeInsert();
		}
		 
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Removes every sentence stored for the book; saveBookSentence calls it first, so a save
	 * replaces the book's whole sentence set.
	 */
	public void deleteBookSentence(String bookid)
	{
		SQLiteDatabase db = hyDatabase.getReadableDatabase(); 
		db.execSQL("delete from book_sentence where book_id=? ", new String[]{bookid});
	}
	/**
	 * The delete runs before and outside the insert transaction, so a failure during the inserts
	 * leaves the book with no sentences. Rows are stored under each sentence's own getBook_id(),
	 * not the book_id argument, so the next delete only clears them when the two agree.
	 */
	public void saveBookSentence(List<BookSentence> sentence,String book_id) {
		deleteBookSentence(book_id); 
		String sql = "replace into book_sentence (sentence_time,sententce_content,resource_name,resource,sentence_chinese,catalog_id,sourceSize,book_id  )  values(?,?,?,?,?,?,?,?)";
		SQLiteDatabase db = hyDatabase.getWritableDatabase();
		SQLiteStatement stat = db.compileStatement(sql);
		db.beginTransaction();
		for (int i = 0; i < sentence.size(); i++) {
			// Each field goes through bindString, which rejects null, so every sentence needs all
			// eight values; getResource_size is stored in the sourceSize column.
			stat.bindString(1, sentence.get(i).getSentence_time());
			stat.bindString(2, sentence.get(i).getSententce_content());
			stat.bindString(3, sentence.get(i).getResource_name());
			stat.bindString(4, sentence.get(i).getResource());
			stat.bindString(5, sentence.get(i).sentence_chinese);
			stat.bindString(6, sentence.get(i).getCatalog_id());
			stat.bindString(7, sentence.get(i).getResource_size());
			stat.bindString(8, sentence.get(i).getBook_id());
			stat.executeInsert();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	
	/**
	 * Returns the sentences of one catalog entry in table order, reading the sourceSize column
	 * back into resource_size.
	 */
	public List<BookSentence> findBookSentence(String catalog_id) {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db.rawQuery(
				"SELECT * FROM book_sentence where catalog_id=?",
				new String[] { catalog_id });
		List<BookSentence> books = new ArrayList<BookSentence>();
		while (mCursor.moveToNext()) {
			 
			BookSentence y1 = new BookSentence();
			y1.setSentence_time(mCursor.getString(mCursor.getColumnIndex("sentence_time")));
			y1.setSententce_content(mCursor.getString(mCursor.getColumnIndex("sententce_content")));
			y1.setResource_name(mCursor.getString(mCursor.getColumnIndex("resource_name")));
			y1.setResource(mCursor.getString(mCursor.getColumnIndex("resource")));
			y1.sentence_chinese=(mCursor.getString(mCursor.getColumnIndex("sentence_chinese")));
			y1.setCatalog_id(mCursor.getString(mCursor.getColumnIndex("catalog_id")));
			y1.setResource_size(mCursor.getString(mCursor.getColumnIndex("sourceSize")));
			books.add(y1);
		}
		mCursor.close();
		return books;
		}
	
		 
	 
	/**
	 * Removes every dialogue row of the book; saveBookDialogues calls it before inserting.
	 */
	public void deleteBookDialogues(String bookid)
		{
			SQLiteDatabase db = hyDatabase.getReadableDatabase(); 
			db.execSQL("delete from book_dialogues where book_id=? ", new String[]{bookid});
		}
	/**
	 * Same delete-then-insert order as saveBookSentence: the delete is outside the transaction and
	 * rows take each entity's own book id. groupid is read from the public field, and all nine
	 * values must be non-null for bindString.
	 */
	public void saveBookDialogues(List<BookDialogues> entity,String book_id) {
		deleteBookDialogues(book_id); 
		String sql = "replace into book_dialogues (sentence_time,dialogue_content,role_id,resource_name,resource,catalog_id,sourceSize,groupid,book_id )  values(?,?,?,?,?,?,?,?,?)";
		SQLiteDatabase db = hyDatabase.getWritableDatabase();
		SQLiteStatement stat = db.compileStatement(sql);
		db.beginTransaction();
		for (int i = 0; i < entity.size(); i++) {
			stat.bindString(1, entity.get(i).getSentence_time());
			stat.bindString(2, entity.get(i).getDialogue_content());
			stat.bindString(3, entity.get(i).getRole_id());
			stat.bindString(4, entity.get(i).getResource_name());
			stat.bindString(5, entity.get(i).getResource());
			stat.bindString(6, entity.get(i).getCatalog_id());
			stat.bindString(7, entity.get(i).getResource_size());
			stat.bindString(8, entity.get(i).groupid);
			stat.bindString(9, entity.get(i).getBook_id());
			
			stat.executeInsert();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	
	/**
	 * Returns the dialogue lines of one catalog entry in table order, with role_id and groupid set
	 * on the public fields.
	 */
	public List<BookDialogues> findBookDialogues(String catalog_id) {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db.rawQuery(
				"SELECT * FROM book_dialogues where catalog_id=?",
				new String[] { catalog_id });
		List<BookDialogues> books = new ArrayList<BookDialogues>();
		while (mCursor.moveToNext()) {
			 
			BookDialogues y1 = new BookDialogues();
			y1.setSentence_time(mCursor.getString(mCursor.getColumnIndex("sentence_time")));
			y1.setDialogue_content(mCursor.getString(mCursor.getColumnIndex("dialogue_content")));
			y1.setResource_name(mCursor.getString(mCursor.getColumnIndex("resource_name")));
			y1.setResource(mCursor.getString(mCursor.getColumnIndex("resource")));
			y1.role_id=(mCursor.getString(mCursor.getColumnIndex("role_id")));
			y1.setCatalog_id(mCursor.getString(mCursor.getColumnIndex("catalog_id")));
			y1.setResource_size(mCursor.getString(mCursor.getColumnIndex("sourceSize")));
			y1.groupid=(mCursor.getString(mCursor.getColumnIndex("groupid")));
			books.add(y1);
		}
		mCursor.close();
		return books;
		}
	
	/**
	 * Upserts roles into the book_palyroles table in one transaction; id, name, icon URL and book
	 * id must all be non-null.
	 */
	public void saveBookRoles(List<BookRoles> entity) {
		String sql = "replace into book_palyroles (id,name,icon_url,book_id )  values(?,?,?,?)";
		SQLiteDatabase db = hyDatabase.getWritableDatabase();
		SQLiteStatement stat = db.compileStatement(sql);
		db.beginTransaction();
		for (int i = 0; i < entity.size(); i++) {
			stat.bindString(1, entity.get(i).getId());
			stat.bindString(2, entity.get(i).getName());
			stat.bindString(3, entity.get(i).getIcon_url());
			stat.bindString(4, entity.get(i).getBook_id());
			stat.executeInsert();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Looks roles up by role id within one book; the list is empty when nothing matches.
	 */
	public List<BookRoles> findPlayRole(String rule_id,String book_id) {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db.rawQuery(
				"SELECT * FROM book_palyroles where id=? and book_id=?",
				new String[] { rule_id,book_id });
		List<BookRoles> books = new ArrayList<BookRoles>();
		while (mCursor.moveToNext()) {
			BookRoles y1 = new BookRoles();
			y1.setName(mCursor.getString(mCursor.getColumnIndex("name")));
			y1.setId(mCursor.getString(mCursor.getColumnIndex("id")));
			y1.setIcon_url(mCursor.getString(mCursor.getColumnIndex("icon_url")));
			y1.setBook_id(mCursor.getString(mCursor.getColumnIndex("book_id")));
			books.add(y1);
		}
		mCursor.close();
		return books;
		}
	
	/**
	 * Upserts tags in one transaction; tag_id is bound as an integer, book id and tag name as
	 * text.
	 */
	public void saveBookTag(List<Tag> tag) {
		String sql = "replace into book_tag (book_id,tag_id,tag_name )  values(?,?,?)";
		SQLiteDatabase db = hyDatabase.getWritableDatabase();
		SQLiteStatement stat = db.compileStatement(sql);
		db.beginTransaction();
		for (int i = 0; i < tag.size(); i++) {
			stat.bindString(1, tag.get(i).getBook_id());
			stat.bindLong(2, tag.get(i).getTag_id());
			stat.bindString(3, tag.get(i).getTag_name());
			stat.executeInsert();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Marks one node's source as downloaded with sourceComplete "1", the value findYbjcbase3 and
	 * findYbjcbase4 read as done.
	 */
	public void updateSourceFlagOK(String nodeid) {

		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		db.execSQL("update book_detail set sourceComplete =?  where  nodeid =? ",
				new String[] { "1" ,nodeid });
	}
	/**
	 * Clears the completion flag and local path to NULL but keeps sourceSize, so findYbjcbase3 and
	 * findYbjcbase4 still list the node, now at "0M/mM".
	 */
	public void updateSourceFlag(String nodeid)
	{
	
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		db.execSQL("update book_detail set sourceComplete = null ,sourceUrlLocal=null where nodeid = ?",
				new String[] { nodeid });
	}
	
	/**
	 * Queues one node for download by setting sourceComplete to '0', the value findDownloadSource
	 * selects.
	 */
	public void updateUpload(String nodeid) {

		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		db.execSQL("update book_detail set sourceComplete = '0' where  nodeid =? ",
				new String[] {nodeid });

	}
	/**
	 * General form that stores any completion value for a node.
	 */
	public void updateSourceFlag(String sourceComplete, String nodeid) {

		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		db.execSQL("update book_detail set sourceComplete = ? where nodeid = ?",
				new String[] { sourceComplete, nodeid });

	}
	/**
	 * Clears flag, path and size. With sourceSize NULL, the matched rows drop out of
	 * findYbjcbase3, findYbjcbase4 and findDownloadCount.
	 */
	public void updateSourceFlag1(String nodeids) {

		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		db.execSQL("update book_detail set sourceComplete = null ,sourceUrlLocal=null,sourceSize=null where  nodeid in (?)",
				new String[] { nodeids });
	}
	/**
	 * Stores a lyric completion value for one node.
	 */
	public void updateSrtFlag(String lrcComplete, String nodeid) {

		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		db.execSQL("update book_detail set lrcComplete = ? where  nodeid = ?",
				new String[] { lrcComplete, nodeid });
	}
	/**
	 * 更新书籍的状态
	 */
	public void updateBookStatus() {
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		 Long time = new Date().getTime();
		 // Date.getTime() gives milliseconds, and the first ten digits of a thirteen-digit count
		 // are whole seconds, e.g. 1234567890123 becomes 1234567890. Books whose create_time, cast
		 // for the comparison, is below that get status '1'.
		 String currentTime=time.toString().substring(0, 10);
		 
		db.execSQL("update book set status='1' where CAST(create_time AS long) < ?",
				new String[] { currentTime });
	}
	
	/**
	 * Records where a node's file is stored and its size in bytes as decimal text, leaving
	 * sourceComplete as it is.
	 */
	public void updateSource(String sourceUrlLocal, long sourceSize, String nodeid) {

		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		db.execSQL("update book_detail set sourceUrlLocal = ?, sourceSize=?  where  nodeid = ?",
				new String[] { sourceUrlLocal, sourceSize + "", nodeid });
	}
	/**
	 * Stores the local path and marks the node done in one statement, joining updateSource's path
	 * with updateSourceFlagOK's flag.
	 */
	public void updateSource1(String sourceUrlLocal,
			String nodeid) {

		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		db.execSQL("update book_detail set sourceComplete = ?,sourceUrlLocal = ?  where  nodeid = ?",
				new String[] { "1",sourceUrlLocal, nodeid });
	}
	/**
	 * Stores a node's local lyric path; findSrtNoDownload stops listing the node once a file
	 * exists there.
	 */
	public void updateSrt(String lrcUrlLocal, String nodeid) {

		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		db.execSQL("update book_detail set lrcUrlLocal = ?  where  nodeid = ?",
				new String[] { lrcUrlLocal, nodeid });
	}
	/**
	 * Stores a detail node's local cover path; findImgNoDownload skips nodes whose file at this
	 * path exists.
	 */
	public void updateImg(String coverLocal, String nodeid) {

		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		db.execSQL("update book_detail set coverLocal = ?  where nodeid = ?",
				new String[] { coverLocal, nodeid });
	}
	/**
	 * Sets the book-level coverLocal by book id, the same column updateCoverLocal writes.
	 */
	public void updateImg1(String coverLocal, String book_id) {

		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		db.execSQL("update book set coverLocal = ?  where bookid = ? ",
				new String[] { coverLocal, book_id });
	}
	/**
	 * Upserts one book with only name, cover, uid, id and create time. For a row replaced on a key
	 * conflict, columns not listed, such as status and coverLocal, return to their defaults.
	 */
	public void saveBook(Books book) {

		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		db.execSQL("replace INTO book (name,cover,uid,bookID,create_time) VALUES(?,?,?,?,?)",
			   new Object[] { 
			   book.getName(), book.getCover(),
			   book.getUid(), book.getBookID(), book.getCreate_time()});

	}
	//没有下载的字幕
	public List<BookDetail> findSrtNoDownload() {
		// Lists, across all books, level-2 voice or vidio nodes that have a lyric URL but no lyric
		// file on disk, either with no local path or with a path to a missing file. Returned
		// entries carry the decrypted lrcUrl.
		List<BookDetail> vos = new ArrayList<BookDetail>();
		SQLiteDatabase db = hyDatabase.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"select a.book_id,a.nodeid,a.lrcUrl ,a.lrcUrlLocal from book_detail a "
							+" where  a.lrcUrl is not null and a.lrcUrl <>'' and a.level=2 and zone_type in (?,?)   ",
							new String[] {"voice","vidio"});

		while (mCursor.moveToNext()) {
			try {
			BookDetail vo = new BookDetail();
			vo.setId(mCursor.getString(mCursor.getColumnIndex("nodeid")));
			String url=mCursor.getString(mCursor.getColumnIndex("lrcUrl"));
			vo.setBook_id(mCursor.getString(mCursor.getColumnIndex("book_id")));
			String path=mCursor.getString(mCursor.getColumnIndex("lrcUrlLocal"));
			vo.setLrcUrlLocal(path);
			// A non-empty local path is decided by the file: a missing file adds the node, while
			// an existing one skips it through continue.
			if(path!=null)
			{
				if(!"".equals(path))
				{
					if(vo.getLrcUrlLocal()!=null&&!"".equals(vo.getLrcUrlLocal()))
					{
						File file=new File(vo.getLrcUrlLocal());
						if(!file.exists())
						{
						if(url!=null&&!"".equals(url))
							 vo.setLrcUrl(DesUtil.decrypt(url));
						
						vos.add(vo);
						}
						continue;
					} 
				}
			}
		
				// Reached only with a null or empty local path; the query keeps url non-empty
				// here.
				vo.setLrcUrl(DesUtil.decrypt(url));
				vos.add(vo);
		
	
			
			} catch (Exception e) {
				// The try sits inside the loop, so a row whose decrypt throws is printed and
				// skipped while the remaining rows go on.
				e.printStackTrace();
			} 
		}
		mCursor.close();
		return vos;
		}
	
	//没有下载的图片
	public List<BookDetail> findImgNoDownload() {
		// Lists level-0 detail nodes of all books that have a cover URL but no cover file, because
		// coverLocal is empty or its file is missing. Unlike findImgNoDownload1, the cover is
		// returned as stored, without decrypting.
		List<BookDetail> vos = new ArrayList<BookDetail>(); 
					SQLiteDatabase db = hyDatabase.getReadableDatabase();
					Cursor mCursor = db
							.rawQuery(
									"SELECT book_id,nodeid,a.cover,a.coverLocal FROM " +
									" book_detail a  where level =0  ",								
									null);
					while (mCursor.moveToNext()) {
						BookDetail vo = new BookDetail(); 
						vo.setId(mCursor.getString(mCursor.getColumnIndex("nodeid")));
						String url=mCursor.getString(mCursor.getColumnIndex("cover"));
						// Rows with no cover URL are skipped entirely.
						if(url==null||"".equals(url))
						{
							
						}else
						{								
							try {
								vo.setCover(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
							vo.setCoverLocal(mCursor.getString(mCursor.getColumnIndex("coverLocal")));
							vo.setBook_id(mCursor.getString(mCursor.getColumnIndex("book_id")));
						if(vo.getCoverLocal()!=null&&!"".equals(vo.getCoverLocal()))
						{
							File file=new File(vo.getCoverLocal());
							if(!file.exists())
							{
								vos.add(vo);
							}
						}else
						{
							vos.add(vo);
						}
							
						}
						 
					 
					 
						 
					}
					mCursor.close();
					return vos;
		}

/**
 * Lists the user's books whose cover file is not on disk, including books with an empty cover URL.
 * The non-empty covers are then decrypted in a second pass that stops at the first failure.
 */
public List<Books> findImgNoDownload1(String uid) {
	List<Books> vos = new ArrayList<Books>(); 
				SQLiteDatabase db = hyDatabase.getReadableDatabase();
				Cursor mCursor = db
						.rawQuery(
								"SELECT a.bookID,a.cover,a.coverLocal FROM " +
								" book  a where a.uid=?  ",								
								new String[]{uid});
				while (mCursor.moveToNext()) {
					Books vo = new Books();
					
					vo.setBookID(mCursor.getString(mCursor.getColumnIndex("bookID")));						
					
					vo.setCover(mCursor.getString(mCursor.getColumnIndex("cover")));
					vo.setCoverLocal(mCursor.getString(mCursor.getColumnIndex("coverLocal")));
				if(vo.getCoverLocal()!=null&&!"".equals(vo.getCoverLocal()))
				{
					File file=new File(vo.getCoverLocal());
					if(!file.exists())
					{
						vos.add(vo);
					}
				}else
				{
					vos.add(vo);
				}
					
					
				 
				 
					 
				}
				mCursor.close();
				
				try {
					for(int i=0;i<vos.size();i++){
						if (vos.get(i).getCover() != null
								&& !"".equals(vos.get(i).getCover())) {
							vos.get(i).setCover(
									DesUtil.decrypt(vos.get(i).getCover()));
						}  
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return vos;
	}

/**
 * Sets a book's local cover path; findImgNoDownload1 stops listing the book once a file exists
 * there.
 */
public void updateCoverLocal(String bookID,String coverLocal)
{
	SQLiteDatabase db = hyDatabase.getReadableDatabase();
	db.execSQL("update book set coverLocal = ? where bookID = ? ",
			new String[] {coverLocal,bookID});
}

 
/**
 * Resets download state for a comma-separated id list, which splitIdList splits and unquotes so
 * each id is bound as its own parameter. Empty strings rather than NULL are written and sourceSize
 * is kept, so findYbjcbase4 then shows these nodes as "0M/mM".
 */
public void deleteBookDetails(String nodeids)
{
	SQLiteDatabase db = hyDatabase.getReadableDatabase();
	List<String> ids = splitIdList(nodeids);
	db.execSQL(" update book_detail set sourceComplete='', sourceUrlLocal=''  where nodeid in ( " + placeholders(ids.size())+" ) ",
			ids.toArray());
}

/**
 * Single-node form of deleteBookDetails; any exception from the update is printed and not
 * rethrown.
 */
public void deleteBookDetail(String nodeid)
{
	try{
	SQLiteDatabase db = hyDatabase.getReadableDatabase();
	db.execSQL(" update book_detail set sourceComplete='', sourceUrlLocal=''  where nodeid =?  ",
			new String[] {nodeid});
	}catch(Exception e)
	{
		e.printStackTrace();
	}
}
/**
 * Returns the first book with this id, or an empty Books with no fields set when none exists,
 * never null. status and the version fields are not read.
 */
public Books findBookByBookID(String bookID) {
	SQLiteDatabase db = hyDatabase.getReadableDatabase();
	Books book=new Books();
	Cursor mCursor = db
			.rawQuery(" select *  from book where bookID = ? ",
					new String[] { bookID });
	
	if (mCursor.moveToFirst()) {
	
	 				book.setUid(mCursor.getString(mCursor.getColumnIndex("uid")));
					book.setCover(mCursor.getString(mCursor.getColumnIndex("cover")));
					book.setCoverLocal(mCursor.getString(mCursor.getColumnIndex("coverLocal")));
					book.setName(mCursor.getString(mCursor.getColumnIndex("name")));
					book.setBookID(mCursor.getString(mCursor.getColumnIndex("bookID")));
					book.setCreate_time(mCursor.getString(mCursor.getColumnIndex("create_time")));
	
	}
	mCursor.close();
	return book;
}

/**
 * Upserts a batch of books in one transaction; a null or empty list writes nothing. The finally
 * ends the transaction in every case, and since success is marked only after the last row, an
 * exception from any bind rolls all rows back. uid and coverLocal are not in the column list, so a
 * book replaced on a key conflict loses them and findBooksByUid no longer finds it.
 */
public void saveBooks(List<Books> books) {
	if (books == null || books.isEmpty())
		return;
	String sql = "replace into book  (bookID  , name  , cover ,create_time  , status ,book_resource ,publish_time    ,desc_url ,is_activate ,resource_version ,code_long  ,is_top,version,content,vardate,is_free"
			+ " )  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ";
	SQLiteDatabase db = hyDatabase.getWritableDatabase();
	SQLiteStatement stat = db.compileStatement(sql);
	db.beginTransaction();
	try {
	for (int i = 0; i < books.size(); i++) {

		stat.bindString(1, books.get(i).getBookID());
		stat.bindString(2,books.get(i).getName());
		stat.bindString(3, books.get(i).getCover());
		stat.bindString(4, books.get(i).getCreate_time());
		stat.bindString(5,books.get(i).getStatus());
		stat.bindString(6,books.get(i).getBook_resource());
		stat.bindString(7, books.get(i).getPublish_time());
		stat.bindString(8, books.get(i).getDesc_url());
		stat.bindString(9,books.get(i).getIs_activate());
		stat.bindString(10,books.get(i).getResource_version());
		stat.bindLong(11,books.get(i).getCode_long());
		stat.bindString(12,books.get(i).getIs_top());
		stat.bindString(13,books.get(i).getVersion());
		stat.bindString(14,books.get(i).getContent());
		stat.bindString(15,books.get(i).valid_date);
		stat.bindString(16,books.get(i).is_free);
		stat.executeInsert();
	}
	db.setTransactionSuccessful();
	} finally {
	db.endTransaction();
	}
}
/**
 * Deletes every row of book whatever its uid; detail rows are left in place.
 */
public void deleteTopBooks()
{
	SQLiteDatabase db = hyDatabase.getReadableDatabase();
	db.execSQL("delete from book",new String[] {});
}

public void saveSingleBooks(Books mBooks) {
	
}

/**
 * Batch form of updateUpload: sets sourceComplete '0' for each id in the comma-separated list.
 */
public void updateUploadAll(String nodeid) {

	SQLiteDatabase db = hyDatabase.getWritableDatabase();
	List<String> ids = splitIdList(nodeid);
	db.execSQL(" update book_detail set sourceComplete='0' where nodeid in ( " + placeholders(ids.size())+" ) ",
			ids.toArray());

}

/**
 * Turns comma-separated id text into values for binding. Each part is trimmed, one pair of
 * surrounding single quotes is removed with doubled quotes inside turned into one, and blank
 * unquoted parts are dropped. "'a', 'b''c', ,7" gives a, b'c and 7, a quoted '' part is kept as an
 * empty string, and null gives an empty list.
 */
private static List<String> splitIdList(String ids) {
	List<String> list = new ArrayList<String>();
	if (ids == null) {
		return list;
	}
	for (String part : ids.split(",")) {
		String v = part.trim();
		if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
			v = v.substring(1, v.length() - 1).replace("''", "'");
		} else if (v.length() == 0) {
			continue;
		}
		list.add(v);
	}
	return list;
}

/**
 * Builds count comma-separated question marks to match the values bound beside them: 3 gives
 * "?,?,?" and 0 gives an empty string.
 */
private static String placeholders(int count) {
	StringBuilder sb = new StringBuilder();
	for (int i = 0; i < count; i++) {
		if (i > 0) {
			sb.append(',');
		}
		sb.append('?');
	}
	return sb.toString();
}

/**
 * Puts first ahead of rest to match SQL that binds one leading value before its IN list; "7" with
 * [a, b] gives [7, a, b].
 */
private static String[] joinArgs(String first, List<String> rest) {
	String[] args = new String[rest.size() + 1];
	args[0] = first;
	for (int i = 0; i < rest.size(); i++) {
		args[i + 1] = rest.get(i);
	}
	return args;
}

}
