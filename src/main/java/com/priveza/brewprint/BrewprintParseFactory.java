/*
 * Fills a BrewprintObject from a Parse object: parsePlanList reads the "skip" JSON array into plan
 * entries, and the weight-only entry points then load weight values from a downloaded CSV file, a
 * cached XML byte array, or a local string converted to XML. Completion is reported through
 * OnGetBrewprintFilesCompleted, gated by check_retrieval_complete over three flags that the
 * constructor sets true. Each public entry point overwrites the callback, source object and result
 * object, so a second call before a background download finishes replaces the object that
 * download's callback fills. The photo downloaders save files in the background and set their
 * flags from the saver's completion callback.
 */
package com.priveza.brewprint;

import android.util.Log;

import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.coffeescale.brewingtool.NewBrewprintConverter;
import com.priveza.utils.ImagePathFactory;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BrewprintParseFactory {
	public static final String TAG="BrewprintParseFactory";
	private OnGetBrewprintFilesCompleted downloadCompletedCallBack;
	private ParseObject brewprintParseObject;
	private BrewprintObject brewprintObject;
	/**
	 * getWeightFromBytes and getWeightFileLocal append to this list, so values from earlier calls
	 * on the same instance remain; getWeightFile replaces it with the converted CSV list.
	 */
	private ArrayList<Double> weightList=new ArrayList<Double>();
	/**
	 * Each flag is true when its part is done or absent; completion is reported only when all
	 * three hold.
	 */
	private Boolean brewprintFileDownloaded,brewprintPhotoDownloaded,
			brewprintSmallPhotoDownloaded;
	
	/**
	 * With all flags true, getBrewprintByParseObject, which starts no download, can report
	 * completion at once.
	 */
	public BrewprintParseFactory(){
		brewprintFileDownloaded=true;
		brewprintPhotoDownloaded=true;
		brewprintSmallPhotoDownloaded=true;
	}
	
	public void getBrewprintByParseObject(OnGetBrewprintFilesCompleted downloadCompletedCallBack,ParseObject brewprintParseObject){
		this.downloadCompletedCallBack=downloadCompletedCallBack;
		this.brewprintParseObject=brewprintParseObject;
		this.brewprintObject = new BrewprintObject(this.brewprintParseObject);
		this.parsePlanList(this.brewprintParseObject);
		// No download starts here, so on a fresh instance the callback runs synchronously with
		// only the plan list filled; if an earlier weight-only call failed and left
		// brewprintFileDownloaded false, no callback follows.
		if (check_retrieval_complete()){
			this.downloadCompletedCallBack.onGetBrewprintFilesCompleted(this.brewprintObject);
		}
	}
	
	public void getBrewprintWeightOnlyByParseObject(OnGetBrewprintFilesCompleted downloadCompletedCallBack,ParseObject brewprintParseObject){
		// Completion is reported only by getWeightFile, at once when there is no weight file or
		// else from its download callback, which sets this flag again.
		brewprintFileDownloaded = false;
		this.downloadCompletedCallBack=downloadCompletedCallBack;
		this.brewprintParseObject=brewprintParseObject;
		this.brewprintObject = new BrewprintObject(this.brewprintParseObject);
		
		this.parsePlanList(this.brewprintParseObject);
		getWeightFile(this.brewprintParseObject);
	}
	
	public void getBrewprintWeightOnlyByParseObjectCache(OnGetBrewprintFilesCompleted downloadCompletedCallBack,
			ParseObject brewprintParseObject,byte[] cache){
		brewprintFileDownloaded=false;
		this.downloadCompletedCallBack=downloadCompletedCallBack;
		this.brewprintParseObject=brewprintParseObject;
		this.brewprintObject = new BrewprintObject(this.brewprintParseObject);
		
		parsePlanList(this.brewprintParseObject);
		// The bytes are parsed as XML at once, so the callback runs before this method returns
		// unless parsing throws.
		getWeightFromBytes(cache);
	}
	
	public void getBrewprintWeightOnlyByParseObjectLocal(OnGetBrewprintFilesCompleted downloadCompletedCallBack,
			ParseObject brewprintParseObject,String content){
		brewprintFileDownloaded=false;
		this.downloadCompletedCallBack=downloadCompletedCallBack;
		this.brewprintParseObject=brewprintParseObject;
		this.brewprintObject = new BrewprintObject(this.brewprintParseObject);
		
		this.parsePlanList(this.brewprintParseObject);
		// The contents are converted to weight XML and parsed synchronously, like the cached path.
		getWeightFileLocal(content);
	}
	
	private void parsePlanList(ParseObject parseBrewprintObject){
		ArrayList<BrewprintPlan> planlist = new ArrayList<BrewprintPlan>();
		JSONArray jArray = parseBrewprintObject.getJSONArray("skip");
		// With no "skip" array, planList is left as the BrewprintObject constructor set it.
		if (jArray==null){
			return;
		}
		for (int i=0;i!=jArray.length();i++){
			// A malformed entry is skipped and the rest kept; for example
			// [{"text":"a","x":1,"y":2},{"text":"b"}] yields one plan, since the second entry has
			// no x.
			try {
				JSONObject jObject = jArray.getJSONObject(i);
				String text = jObject.getString(BrewprintPlan.json_title);
				double x = jObject.getDouble(BrewprintPlan.json_x);
				double y = jObject.getDouble(BrewprintPlan.json_y);
				planlist.add(new BrewprintPlan(text, x, y));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.brewprintObject.planList=planlist;
	}
	
	private Boolean check_retrieval_complete(){
		return (brewprintFileDownloaded && brewprintPhotoDownloaded
				&& brewprintSmallPhotoDownloaded);
				
	}
	
	private void getSmallPhotoFile(final ParseObject parseBrewprintObject){
		ParseFile parseFile;
		parseFile = (ParseFile) parseBrewprintObject.get("smallPhoto");
		// A missing file counts as done, but no completion check runs here.
		if (parseFile==null){
			this.brewprintSmallPhotoDownloaded=true;
			return;
		}
		
		parseFile.getDataInBackground(new GetDataCallback() {
			public void done(byte[] data,ParseException e){
				// On a download error the flag keeps its value and the callback is never invoked.
				if (e==null){
					File mediaFile = ImagePathFactory.getBrewprintOutputSmallMediaFile(parseBrewprintObject.getString("uuid"));
					// The path is recorded before the save finishes; completion waits for the
					// saver's callback.
					brewprintObject.small_photo_on_local_path=mediaFile.getAbsolutePath();
					
					BrewprintFileSaver brewprintFileSaver = new BrewprintFileSaver(new OnSaveBrewprintFilesCompleted() {
						@Override
						public void completedSavingFile() {
							brewprintSmallPhotoDownloaded=true;
							if (check_retrieval_complete()){
								downloadCompletedCallBack.onGetBrewprintFilesCompleted(brewprintObject);
							}
						}
					});
					brewprintFileSaver.saveInBackground(mediaFile,data);
				}
			}
		});
	}
	
	private void getWeightFromBytes(byte[] cache) {
		Document doc;
		NodeList elems;
		try {
			doc = bytesToXml(cache);
			doc.getDocumentElement().normalize();
			doc.getChildNodes();
			// The "*" wildcard lists every element, root included, in document order.
			elems = doc.getElementsByTagName("*");
			Node elem;
			for (int i=0;i<elems.getLength();i++) {
				elem = elems.item(i);
				if (elem.getNodeType() != Node.ELEMENT_NODE){
					continue;
				}
				Double value;
				// Only the first child's text is parsed as a Double; an element with no children,
				// an element whose first child is another element (null value), or non-numeric
				// text throws and is skipped. For example, with <w>, a newline, then
				// <v>1.5</v><v>2</v></w>, w's first child is the newline text and fails, while 1.5
				// and 2.0 are added.
				try {
					if (elem.getChildNodes().item(0).getNodeValue().equals("")){
						continue;
					}
					value = Double.valueOf(elem.getChildNodes().item(0).getNodeValue());
					weightList.add(value);
				} catch (Exception e) {}

			}

			// store weight list
			this.brewprintObject.weightList=weightList;
			this.brewprintFileDownloaded=true;
			if (check_retrieval_complete()){
				this.downloadCompletedCallBack.onGetBrewprintFilesCompleted(this.brewprintObject);
			}
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as getSmallPhotoFile, for the "photo" file and the full-size media path.
	 */
	private void getPhotoFile(final ParseObject parseBrewprintObject){
		ParseFile parseFile;
		parseFile = (ParseFile) parseBrewprintObject.get("photo");
		if (parseFile==null){
			this.brewprintPhotoDownloaded=true;
			return;
		}
		
		parseFile.getDataInBackground(new GetDataCallback() {
			public void done(byte[] data,ParseException e){
				if (e==null){
					File mediaFile = ImagePathFactory.getBrewprintOutputMediaFile(parseBrewprintObject.getString("uuid"));
					brewprintObject.photo_on_local_path= mediaFile.getAbsolutePath();
					
					BrewprintFileSaver brewprintFileSaver = new BrewprintFileSaver(new OnSaveBrewprintFilesCompleted() {
						@Override
						public void completedSavingFile() {
							brewprintPhotoDownloaded=true;
							if (check_retrieval_complete()){
								downloadCompletedCallBack.onGetBrewprintFilesCompleted(brewprintObject);
							}
						}
					});
					brewprintFileSaver.saveInBackground(mediaFile,data);
				}
			}
		});
	}
	
	private void getWeightFileLocal(String contents){
		String toparse = NewBrewprintConverter.convertToWeightXml(contents);
		// getBytes encodes with the platform default charset.
		byte[] cache = toparse.getBytes();
		
		Document doc;
		NodeList elems;
		try {
			doc = bytesToXml(cache);
			doc.getDocumentElement().normalize();
			doc.getChildNodes();
			elems = doc.getElementsByTagName("*");
			Node elem;
			for (int i=0;i<elems.getLength();i++) {
				elem = elems.item(i);
				if (elem.getNodeType() != Node.ELEMENT_NODE){
					continue;
				}
				Double value;
				try {
					if (elem.getChildNodes().item(0).getNodeValue().equals("")){
						continue;
					}
					value = Double.valueOf(elem.getChildNodes().item(0).getNodeValue());
					weightList.add(value);
				} catch (Exception e) {}

			}

			// store weight list
			this.brewprintObject.weightList=weightList;
			Log.i(TAG,"weight list size"+weightList.size());
			
			
			this.brewprintFileDownloaded=true;
			if (check_retrieval_complete()){
				this.downloadCompletedCallBack.onGetBrewprintFilesCompleted(this.brewprintObject);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getWeightFile(ParseObject parseBrewprintObject){
		ParseFile parseFile;
		parseFile = (ParseFile) parseBrewprintObject.get("fileWeightCSV");
		// Without a weight file the callback fires at once, and the object's weightList stays as
		// the BrewprintObject constructor set it.
		if (parseFile==null){
			this.brewprintFileDownloaded=true;
			if (check_retrieval_complete()){
				this.downloadCompletedCallBack.onGetBrewprintFilesCompleted(this.brewprintObject);
			}
			return;
		}
		parseFile.getDataInBackground(new GetDataCallback() {
			public void done(byte[] data,ParseException e){
				// A download error or a conversion exception is dropped silently, so the flag
				// stays false and no callback follows.
				if (e==null){
					try{
						weightList = DirtyBrewprintHandler.convert_weight_csv_to_weight_list(data);
						brewprintObject.weightList = weightList;
						brewprintFileDownloaded = true;
						if (check_retrieval_complete()){
							downloadCompletedCallBack.onGetBrewprintFilesCompleted(brewprintObject);
						}
					}catch(Exception ee){
						
					}
				}
			}
		});
		
	}
	public static Document bytesToXml(byte[] bytes) throws SAXException, ParserConfigurationException, IOException{
    	DocumentBuilderFactory factory = 
				DocumentBuilderFactory.newInstance();
		// reject DTDs so external entities are never resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Parsers that lack the feature still accept a DOCTYPE; entity references then stay as
			// entity-reference nodes instead of being replaced by their text.
			factory.setExpandEntityReferences(false);
		}
		// use the factory to create the parser
		// (a.k.a. DocumentBuilder)
		DocumentBuilder parser = 
				factory.newDocumentBuilder();
		return parser.parse(
				new ByteArrayInputStream(bytes));
	}
}
