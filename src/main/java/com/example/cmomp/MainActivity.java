/*
 * Button numbers flow from the click listeners through runJob to job, which picks the SDK call;
 * describe flattens the result into code, message and one line per recognised record before
 * runOnUiThread shows it.
 */
package com.example.cmomp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cm.omp.fuction.InitCmOmpInterface;
import com.cm.omp.fuction.MusicQueryInterface;
import com.cm.omp.fuction.RingbackManagerInterface;
import com.cm.omp.fuction.data.ChartInfo;
import com.cm.omp.fuction.data.CodeMessageObject;
import com.cm.omp.fuction.data.MusicInfo;
import com.cm.omp.fuction.data.ToneInfo;

import java.util.List;

/**
 * SDK的使用示例：四个按钮各在后台线程调用一个接口，并用Toast显示结果
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runJob(1);
			}
		});
		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runJob(2);
			}
		});
		findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runJob(3);
			}
		});
		findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runJob(4);
			}
		});
	}

	/**
	 * SDK calls do network I/O, so they run on a new thread each click; the Toast goes through
	 * runOnUiThread because views may only be touched on the UI thread.
	 */
	private void runJob(final int button) {
		new Thread() {
			public void run() {
				final String text = job(button);
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(MainActivity.this, text, Toast.LENGTH_LONG).show();
					}
				});
			}
		}.start();
	}

	private String job(int button) {
		switch (button) {
		case 1:
			return InitCmOmpInterface.initCmOmp(this) ? "initCmOmp: subscribed"
					: "initCmOmp: subscription refused";
		case 2:
			// "1", "10" request page 1 of up to ten charts; in the tests page "2" of size "2"
			// holds only the third.
			return describe(MusicQueryInterface.getChartInfo(this, "1", "10"));
		case 3:
			CodeMessageObject charts = MusicQueryInterface.getChartInfo(this, "1", "1");
			// With no result, a non-list payload or no charts, the chart answer itself is shown
			// instead of a second call.
			if (charts == null || !(charts.getObject() instanceof List)
					|| ((List) charts.getObject()).isEmpty()) {
				return describe(charts);
			}
			String chartCode = ((ChartInfo) ((List) charts.getObject()).get(0)).getChartCode();
			return describe(MusicQueryInterface.getMusicInfoByChart(this, chartCode, "1", "10"));
		// Button 4 and any other number reach this branch.
		default:
			return describe(RingbackManagerInterface.queryPersonRingStore(this));
		}
	}

	/**
	 * null gives "null"; otherwise code and message, then one line per ChartInfo, MusicInfo or
	 * ToneInfo record, skipping other records and non-list payloads, so code 000000 with two
	 * charts gives three lines.
	 */
	private static String describe(CodeMessageObject cmo) {
		if (cmo == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder().append(cmo.getCode()).append(' ').append(cmo.getMessage());
		if (cmo.getObject() instanceof List) {
			for (Object record : (List) cmo.getObject()) {
				if (record instanceof ChartInfo) {
					sb.append("\n").append(((ChartInfo) record).getChartName());
				} else if (record instanceof MusicInfo) {
					sb.append("\n").append(((MusicInfo) record).getSongName()).append(" - ")
							.append(((MusicInfo) record).getSingerName());
				} else if (record instanceof ToneInfo) {
					sb.append("\n").append(((ToneInfo) record).getToneName());
				}
			}
		}
		return sb.toString();
	}
}
