/*
 * Prepares a shot before it is played: it clears and recreates the local Shots folders, posts a
 * question request built from the launching intent and session ids, then parses the reply and
 * downloads every referenced media file on a worker thread. Media URLs are gathered from the menu
 * of shot type 1506 and from questions of certain type codes into one map, then fetched one by one
 * while a progress counter updates on the UI thread. Only when every entry has been downloaded
 * does it start ShotsActivity with the same extras plus the menu and shot type, and finish. A lost
 * connection or a failed request or download shows a toast and finishes instead.
 */
package com.wellevio.and.Shots;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevio.and.ByDegree.BaseActivity;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Models.ShotQuestionModel;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Utils.FileUtils;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreparingShotsActivity extends BaseActivity{

	private TextView txtProgress;
	/**
	 * shot_menu and shot_type are filled by the worker thread from the response and then passed on
	 * to ShotsActivity.
	 */
	private String shotId, overalltime, timetypecode, shot_menu, shot_type, shotsName;
	private List<ShotQuestionModel> quesList = new ArrayList<ShotQuestionModel>();

	/**
	 * Maps each media URL to the folder it is saved in; since keys are URLs, a link repeated
	 * across questions is downloaded once, and HashMap iteration order sets the download order.
	 */
	private Map<String, String> mediaMaps = new HashMap<String, String>();
	private ProgressDialog pd;
	/**
	 * Set by downloadMedia and read by the download loop right after each call to stop the loop.
	 */
	private volatile boolean mediaDownloadFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getLayoutInflater().inflate(R.layout.activity_preparing_shots, getFrameContainer());

		getToolbarTitle().setVisibility(View.VISIBLE);
		getToolNavIcon().setVisibility(View.GONE);
		// 1 = drawer locked closed
		getdrawerLayout().setDrawerLockMode(1);
		LinBaseMenu.setVisibility(View.GONE);
		getToolBackContainer().setVisibility(View.GONE);

		// These four extras are passed on unchanged to ShotsActivity once preparation succeeds.
		shotsName = getIntent().getStringExtra("shotsName");
		getToolbarTitle().setText(shotsName);
		shotId = getIntent().getStringExtra("shotsId");
		overalltime = getIntent().getStringExtra("overalltime");
		timetypecode = getIntent().getStringExtra("timetypecode");

		txtProgress = (TextView) findViewById(R.id.txtProgress);

		// Removes media left by an earlier shot; any error is ignored so a missing folder does not
		// stop the screen.
		try {
			FileUtils.deleteFolderFiles(this, "Shots");
		} catch (Exception e2) {}

		try {
			// The parent Shots folder is created before its ShotsQ and ShotsA subfolders; every
			// download below writes into Shots/ShotsQ.
			FileUtils.createFolder(this, "Shots");
			FileUtils.createFolder(this, "Shots/ShotsQ");
			FileUtils.createFolder(this, "Shots/ShotsA");
		} catch (IOException e) {
			e.printStackTrace();
		}

		makeShotQuestionsRequest();
	}

	/**
	 * Back presses are swallowed, so this screen ends only through one of its own finish calls.
	 */
	@Override
	public void onBackPressed() {}

	private void showErrorAndFinish() {
		// Posted to the UI thread because it is called from the worker thread and from the
		// response listener.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(PreparingShotsActivity.this, "Ugh! Something's not right with your internet.", Toast.LENGTH_SHORT).show();
				PreparingShotsActivity.this.finish();
			}
		});
	}

	private void makeShotQuestionsRequest()
	{
		if(CheckInternet.isNetwork(PreparingShotsActivity.this))
		{
			ArrayList<RequestModel> requestDataList = new ArrayList<RequestModel>();
			// Student and course ids come from the session, so they must have been saved before
			// this screen opens; login type is always sent as "1".
			requestDataList.add(new RequestModel(WebKeys.student_id, getSession().get(SessionKeys.UserId)));
			requestDataList.add(new RequestModel(WebKeys.shot_id, shotId));
			requestDataList.add(new RequestModel(WebKeys.login_type_server, "1"));
			requestDataList.add(new RequestModel(WebKeys.course_id, getSession().get(SessionKeys.CourseId)));

			new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "ShotQuestionsRequest", WebUrls.Shotquestion, requestDataList, responseListener);
		} else {
			showErrorAndFinish();
		}
	}

	ResponseListener responseListener = new ResponseListener() {

		@Override
		public void getResponse(String result, String requestCode) {

			viewShotQuestionsResult(result);

		}

		@Override
		public void getResponseError(String error, String requestCode) {
			showErrorAndFinish();
		}
	};

	private void viewShotQuestionsResult(final String result)
	{
		try{

			// Parsing and the blocking media downloads run on this thread; every view change
			// inside it is posted back with runOnUiThread.
			Thread thread = new Thread(){

				@Override
				public void run() {

					try{
						JSONObject root = new JSONObject(result);
						String code = root.optString(WebKeys.code);
						String message = root.optString(WebKeys.message);
						String json = root.optString(WebKeys.result);
						root.optString(WebKeys.overalltime);
						shot_menu = root.optString("menu");
						shot_type = root.optString("shot_type");

						// For any other code the thread ends here, with no navigation and no
						// finish.
						if(code.equals(WebUrls.Code_Success))
						{

							// First get media links for menu, image etc.. if shot_type == 1506
							try {
								// A missing or malformed menu is caught by the empty catch below,
								// so question parsing still runs.
								if (shot_type.equals("1506")) {
									JSONObject objMenu = new JSONObject(root.optString("menu"));

									String jsonString = objMenu.optString("top_menu_info");
									JSONArray jsonArray = new JSONArray(jsonString);

									if (jsonArray.length() > 0) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject objData = jsonArray.getJSONObject(i);
											String linkUrl = objData.optString("link");
											String isAutoPlay = objData.optString("is_autoplay");
											String isVisible = objData.optString("is_visible");

											try {
												// createFolder returns the folder, and its absolute
												// path becomes the download destination for this
												// link.
												mediaMaps.put(linkUrl, FileUtils.createFolder(PreparingShotsActivity.this, "Shots/ShotsQ").getAbsolutePath());
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}
								}
							} catch (Exception e) {}

							try {

								// Each question becomes a model appended to quesList in response
								// order; a JSON error here is logged and the collected media are
								// still downloaded.
								JSONArray jArray = new JSONArray(json);

								if(jArray.length() > 0)
								{
									for(int i=0; i<jArray.length(); i++)
									{
										JSONObject jObj = jArray.getJSONObject(i);

										String quesId = jObj.optString(WebKeys.id);
										String qno = jObj.optString(WebKeys.qno);
										String quesCode = jObj.optString(WebKeys.question_code);
										String quesType = jObj.optString(WebKeys.question_type);										
										String questionData = jObj.optString(WebKeys.question_data);
										
										String questionTypeCode = jObj.optString(WebKeys.question_type_code);
										String questionTimeCode = jObj.optString(WebKeys.question_time_code);
										String questionVisibleTime = jObj.optString(WebKeys.question_visible_time);
										String answerVisibleTime = jObj.optString(WebKeys.answer_visible_time);
										String instructionVisibleTime = jObj.optString(WebKeys.instruction_visible_time);
										String instructionText = jObj.optString(WebKeys.instruction_text);
										String questionText = jObj.optString(WebKeys.question_text);
										
										String quesLink = jObj.optString(WebKeys.question_link);
										String answerType = jObj.optString(WebKeys.answer_type);
										String questionTime = jObj.optString(WebKeys.question_time);
										String answerText = jObj.optString(WebKeys.answer_text);
										String answerCode = jObj.optString(WebKeys.answer_code);										
										String answerMethod = jObj.optString(WebKeys.answer_method);
										String answerMethodCode = jObj.optString(WebKeys.answer_method_code);										
										String range = jObj.optString(WebKeys.range);
										String width = jObj.optString(WebKeys.width);
										String height = jObj.optString(WebKeys.height);
										String answerData = jObj.optString(WebKeys.answer_data);

										ShotQuestionModel quesModel = new ShotQuestionModel();

										quesModel.setQuesId(quesId);
										quesModel.setQno(qno);
										quesModel.setQuesCode(quesCode);
										quesModel.setQuesType(quesType);
										quesModel.setQuestion_type_code(questionTypeCode);
										quesModel.setQuestion_time_code(questionTimeCode);
										quesModel.setQuestionVisibleTime(questionVisibleTime);
										quesModel.setAnswerVisibleTime(answerVisibleTime);
										quesModel.setInstructionVisibleTime(instructionVisibleTime);
										quesModel.setInstructionText(instructionText);
										quesModel.setQuestion(questionText);
										quesModel.setQuestionText(questionText);
										
										quesModel.setAnswerType(answerType);
										quesModel.setQuestionTime(questionTime);
										quesModel.setAnswerText(answerText);
										quesModel.setAnswerCode(answerCode);										
										quesModel.setQuesLink(quesLink);										
										quesModel.setAnswerMethod(answerMethod);
										quesModel.setAnswer_method_code(answerMethodCode);										
										quesModel.setRange(range);
										quesModel.setWidth(width);
										quesModel.setHeight(height);
										quesModel.setAnswerData(answerData);
										quesModel.setQuestionData(questionData);

										quesList.add(quesModel);
										
										// Types 451, 452 and 453 carry a single media link in
										// question_link, while 456 carries an array in
										// question_data whose items each supply a data_url.
										if(questionTypeCode.equals("451") || questionTypeCode.equals("452") || questionTypeCode.equals("453"))
										{
											try {
												mediaMaps.put(quesModel.getQuesLink(), FileUtils.createFolder(PreparingShotsActivity.this, "Shots/ShotsQ").getAbsolutePath());
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
										else if(questionTypeCode.equals("456"))
										{
											try {
												JSONArray jArrayData = new JSONArray(questionData);
												if(jArrayData.length() > 0)
												{
													for(int ii=0; ii<jArrayData.length(); ii++)
													{
														JSONObject jObjData = jArrayData.getJSONObject(ii);

														String dataText = jObjData.optString("data_text").trim();
														String dataType = jObjData.optString("data_type");
														String dataId = jObjData.optString("data_id");
														// Trimmed so stray spaces in the response do not end
														// up in the URL or the saved file name.
														String dataUrl = jObjData.optString("data_url").trim();
														String dataSelf = jObjData.optString("data_self");
														String loopCount = jObjData.optString("loop_count");

														try {
															mediaMaps.put(dataUrl, FileUtils.createFolder(PreparingShotsActivity.this, "Shots/ShotsQ").getAbsolutePath());
														} catch (IOException e) {
															e.printStackTrace();
														}

													}
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							Iterator it = mediaMaps.entrySet().iterator();
							int index = 0;
							while (it.hasNext()) {
								Map.Entry pair = (Map.Entry)it.next();
								
								// Connectivity is checked again before each file, so losing the
								// network mid-way stops the loop with a toast.
								if(CheckInternet.isNetwork(PreparingShotsActivity.this))
								{
									// A final copy is needed because the Runnable cannot capture
									// index, which keeps changing.
									final int finalIndex = index;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// With five entries and the third being fetched this
											// shows "Preparing...3/5".
											txtProgress.setText("Preparing..." +(finalIndex+1) +"/" +mediaMaps.size());
										}
									});
									downloadMedia((String)pair.getKey(), (String)pair.getValue());
									if(mediaDownloadFailed)
									{
										showErrorAndFinish();
										break;
									}
									index++;
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(PreparingShotsActivity.this, "Ugh! Something's not right with your internet.", Toast.LENGTH_SHORT).show();
											PreparingShotsActivity.this.finish();
										}
									});
									break;
								}
							}
							
							// index reaches the map size only when no break happened: with five
							// entries and a failure on the third, index stays at 2 and nothing
							// starts. An empty map gives 0 == 0, so ShotsActivity starts at once.
							if(index == mediaMaps.size()) // means all files downloaded, successfully..
							{
								Intent in = new Intent(PreparingShotsActivity.this, ShotsActivity.class);
								in.putExtra("shotsName", shotsName);
								in.putExtra("shotsId", shotId);
								in.putExtra("overalltime", overalltime);
								in.putExtra("timetypecode", timetypecode);
								in.putExtra("shot_menu", shot_menu);
								in.putExtra("shot_type", shot_type);
								startActivity(in);
								
								PreparingShotsActivity.this.finish();
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			
			thread.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocking download of one URL into the given folder; it must run off the UI thread, and it
	 * reports failure only through mediaDownloadFailed.
	 */
	private void downloadMedia(String mediaURL, String mediaFolderPath) {
		URL url;
		try {
			url = new URL(mediaURL);
			// The file is named after the last path segment, so a URL ending in "/media/clip.mp4"
			// is saved as clip.mp4.
			String mediaName = mediaURL.substring(mediaURL.lastIndexOf("/") + 1);
			
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.connect();

			long length = 0;
			// Expected size in KB from the content-length header
			try {
				String contentLengthStr = connection.getHeaderField("content-length");
				// Sizes are kept in whole KB: a header of "2048000" gives 2000. A missing header
				// makes Long.valueOf throw, leaving length at 0.
				length = Long.valueOf(contentLengthStr)/1024;
				MyLog.ShowELog("contentLengthStr", length + " KB");
			} catch (Exception e) {
				length = 0;
			}
			
			// An existing file with the same name is overwritten.
			File mediaFile = new File(mediaFolderPath+"/"+mediaName);
			
			FileOutputStream fileOutput = new FileOutputStream(mediaFile);					 
			InputStream inputStream = null;

			final long totalFileSize;
			try {
				inputStream = connection.getInputStream();

				//this is the total size of the file
				if(length == 0)
					totalFileSize = connection.getContentLength()/1024L;
				else
					totalFileSize = length;

				byte[] buffer = new byte[1024*1024];
				int bufferLength = 0;

				// Reads until read returns -1 at end of stream, writing only the bytes filled on
				// each pass.
				while ((bufferLength = inputStream.read(buffer)) > 0 ) {
					fileOutput.write(buffer, 0, bufferLength);
				}
			} finally {
				// Runs even when reading throws, so the file, the stream and the connection are
				// closed before the exception reaches the outer catch.
				fileOutput.close();
				if (inputStream != null) inputStream.close();
				connection.disconnect();
			}

			try
			{
				long finalSize = mediaFile.length()/1024;
				MyLog.ShowELog("File Path",mediaFile.getPath()+", File size : "+finalSize+" KB");
				
				// Sizes compare in whole KB, so byte differences inside the same KB still match;
				// on a mismatch the file is fetched again and overwritten, repeating until the
				// sizes match or an exception ends it.
				if(totalFileSize == 0 || totalFileSize == finalSize)
				{
					MyLog.ShowELog("Media Lengths match", "true");
				} else {
					downloadMedia(mediaURL, mediaFolderPath);
				}

			}
			catch (Exception ex)
			{	
				MyLog.ShowELog("File not found : ","" + ex.getMessage() + ex);
			} 

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Any other error, such as a failed connection or a failed write, sets the flag that
			// stops the loop.
			mediaDownloadFailed = true;
		}
	}

}
