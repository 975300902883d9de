/*
 * Every call starts a new thread that rereads the whole asset file, so results arrive later as
 * handler messages, not as return values. read splits each non-blank line that does not start with
 * # on commas into id, name, parent id and level. load keeps the rows whose parent matches and
 * sends them with the requested what code.
 */
package com.ralvator.tool;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/*
 * 省、市列表：从 assets/regions.txt（id,name,parent id,level）读出，在工作线程里加载，
 * 通过 handler 交给城市选择页面：what 1 省列表，2 城市列表（obj 为 ArrayList<MyRegion>），
 * 1010 选中/取消“全省”时城市数量的增减（obj 为整数）
 */
public class CityUtils {

	private static final String REGIONS = "regions.txt";

	private Context context;
	private Handler handler;

	public CityUtils(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	// 省列表，第一项为“全国”
	public void initProvince() {
		load(1, null, "全国");
	}

	// 省列表
	public void initProvince1() {
		load(1, null, null);
	}

	// 某省的城市列表，第一项为“全省”（id 为省的 id）
	public void initCities(String provinceCode) {
		load(2, provinceCode, "全省");
	}

	// 某省的城市列表
	public void initCities1(String provinceCode) {
		load(2, provinceCode, null);
	}

	// 选中（flag 1）或取消（flag 0）整个省：城市数量加上或减去该省的城市数
	public void selectNumberByProvince(final String provinceCode, final int flag) {
		new Thread() {
			public void run() {
				int number = 0;
				for (String[] r : read()) {
					// Counts the rows whose parent column is the province; with 12 such rows, flag
					// 1 sends 12 and flag 0 sends -12.
					if (r[2].equals(provinceCode)) {
						number++;
					}
				}
				handler.sendMessage(handler.obtainMessage(1010, flag == 1 ? number : -number));
			}
		}.start();
	}

	// parentId 为 null 时取“全国”之下的省；first 不为 null 时作为第一项，其 id 为上级的 id
	private void load(final int what, final String parentId, final String first) {
		new Thread() {
			public void run() {
				List<String[]> rows = read();
				String parent = parentId;
				for (String[] r : rows) {
					// Takes the id of the level 0 row as the parent of the provinces; if there are
					// several such rows, the last one wins.
					if (parent == null && r[3].equals("0")) {
						parent = r[0];
					}
				}
				ArrayList<MyRegion> regions = new ArrayList<MyRegion>();
				if (first != null) {
					// For example, initCities("11") puts ("11","全省") first, so picking that entry
					// yields the province's own id.
					regions.add(new MyRegion(parent, first));
				}
				for (String[] r : rows) {
					if (r[2].equals(parent)) {
						regions.add(new MyRegion(r[0], r[1]));
					}
				}
				handler.sendMessage(handler.obtainMessage(what, regions));
			}
		}.start();
	}

	private List<String[]> read() {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(REGIONS), "utf-8"));
			for (String line; (line = in.readLine()) != null;) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					rows.add(line.trim().split(","));
				}
			}
			in.close();
		} catch (IOException e) {
			// On a read failure, the rows read so far are returned, possibly none, so the page
			// gets a short or empty list and no error.
			e.printStackTrace();
		}
		return rows;
	}
}
