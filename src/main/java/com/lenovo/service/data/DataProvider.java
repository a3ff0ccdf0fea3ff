/*
 * Wraps one shared JSONHelper behind the IDataProvider methods. Most methods pass the Context and
 * arguments straight to the helper and return what it returns, so its results and exceptions reach
 * the caller unchanged. The getMore… methods, the two list-taking getAccList and
 * getRecommentAppList overloads, and getMoreAccInfo page through a list model. Each reads
 * totalSize and currentSize and collects the ids of the next entries, at most ten, joining each
 * with a trailing space. It fetches those entries by id and writes them over the same positions in
 * place, then advances currentSize by the number returned.
 */
package com.lenovo.service.data;

import android.content.Context;
import android.util.Log;

import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelTestRecord;
import com.lenovo.service.model.ModelAccArticle;
import com.lenovo.service.model.ModelAccArticleList;
import com.lenovo.service.model.ModelAccChannel;
import com.lenovo.service.model.ModelAccHot;
import com.lenovo.service.model.ModelAccInfo;
import com.lenovo.service.model.ModelAccList;
import com.lenovo.service.model.ModelAccShop;
import com.lenovo.service.model.ModelAccType;
import com.lenovo.service.model.ModelAccessory;
import com.lenovo.service.model.ModelAccessoryList;
import com.lenovo.service.model.ModelAnnounce;
import com.lenovo.service.model.ModelAnnounceList;
import com.lenovo.service.model.ModelApkVersion;
import com.lenovo.service.model.ModelAward;
import com.lenovo.service.model.ModelChargePrice;
import com.lenovo.service.model.ModelChatQueue;
import com.lenovo.service.model.ModelEvaluation;
import com.lenovo.service.model.ModelFAQ;
import com.lenovo.service.model.ModelFAQResult;
import com.lenovo.service.model.ModelFAQSearchResult;
import com.lenovo.service.model.ModelFirmwareVersion;
import com.lenovo.service.model.ModelForum;
import com.lenovo.service.model.ModelGuide;
import com.lenovo.service.model.ModelGuidePic;
import com.lenovo.service.model.ModelHomePageData;
import com.lenovo.service.model.ModelHomePageData3;
import com.lenovo.service.model.ModelLFBenefitCard;
import com.lenovo.service.model.ModelLeFenBenefitPush;
import com.lenovo.service.model.ModelNational;
import com.lenovo.service.model.ModelPushInfo;
import com.lenovo.service.model.ModelPushInfoList;
import com.lenovo.service.model.ModelRecommendApp;
import com.lenovo.service.model.ModelRecommendAppList;
import com.lenovo.service.model.ModelServicePolicy;
import com.lenovo.service.model.ModelStation;
import com.lenovo.service.model.ModelTip;
import com.lenovo.service.model.ModelTipList;
import com.lenovo.service.model.ModelVideo;
import com.lenovo.service.model.ModelVideoList;
import com.lenovo.service.model.ModelWXPay;

import java.util.List;

import org.json.JSONException;

public class DataProvider implements IDataProvider {

	/**
	 * One helper is created with each DataProvider and used by every method, including
	 * abortRequest, so all requests made through this instance share it.
	 */
	private JSONHelper helper = new JSONHelper();
	
	/**
	 * Returns null without calling the helper, so callers must handle a null number.
	 */
	@Override
	public String getHotlineNumber() {
		return null;
	}

	@Override
	public ModelFAQSearchResult getFAQInfo(Context context, String keyword) throws SocketNotConnectException, AbortRequestException {
		return helper.getFAQInfo(context, keyword);
	}

	/**
	 * Loads the next page of full FAQ entries into result in place. The FAQ list must already hold
	 * an entry with an id at every index from currentSize up to totalSize - 1, because those
	 * entries supply the ids and are then overwritten. Example: totalSize 25 and currentSize 20
	 * give num 5; ids for indices 20 to 24 are sent, and if five come back, currentSize becomes
	 * 25.
	 */
	@Override
	public void getMoreFAQInfo(Context context, ModelFAQSearchResult result) throws SocketNotConnectException {
		// Page size: no more than ten entries are requested per call.
		int num=10;
		int totalSize=result.getTotalSize();
		int now=result.getCurrentSize();
		// When currentSize already equals or exceeds totalSize, nothing is fetched and result is
		// left as is.
		if(totalSize>now){
			// The empty branch keeps num at 10 when more than ten remain, for example totalSize 45
			// and currentSize 10 give num 10. Otherwise num shrinks to the remainder, so the loop
			// never reads past totalSize - 1.
			if(totalSize-now>num){
			}else{
				num=totalSize-now;
			}
			// Builds a space-separated id string with a trailing space, for example "7 12 31 " for
			// three entries. The get(now + i) calls throw if the list holds fewer than now + num
			// entries.
			String ids="";
			for(int i=0;i<num;i++){
				ids+=Integer.toString(result.getFaqList().get(now+i).getId())+" ";
			}
			List<ModelFAQ> addList=helper.getFAQByIds(context, ids);
			// A null reply leaves both currentSize and the list untouched, so a later call asks
			// for the same ids again.
			if(addList==null){
				return;
			}
			// currentSize grows by the number of entries actually returned, not by num. A short
			// reply therefore leaves the rest of the page to be requested again next time.
			result.setCurrentSize(now+addList.size());
			for(int i=0;i<addList.size();i++){
				// Logs the 1-based position of each entry being filled, at error level under the
				// tag "size".
				Log.e("size", Integer.toString(now+1+i));
				// set replaces the entry at now + i instead of appending, so the list length stays
				// the same. The i-th returned entry lands at index now + i in the order the helper
				// returns them.
				result.getFaqList().set(now+i, addList.get(i));
			}
		}
	}

	@Override
	public List<ModelStation> getStationInfo(Context context, String province,
			String city) throws SocketNotConnectException, AbortRequestException {
		return helper.getStationInfo(context, province, city);
	}

	@Override
	public ModelServicePolicy getServicePolicy(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getServicePolicy(context);
	}

	/**
	 * Differs from getFirmwareVersionForSoftwareTest only in passing false, not true, as the
	 * second argument to the same helper call.
	 */
	@Override
	public ModelFirmwareVersion getFirmwareVersion(Context context) throws SocketNotConnectException, AbortRequestException{
		return helper.getFirmwareVersion(context, false);
	}

	@Override
	public ModelFirmwareVersion getFirmwareVersionForSoftwareTest(Context context) throws SocketNotConnectException, AbortRequestException{
		return helper.getFirmwareVersion(context, true);
	}

	/**
	 * Delegates to the single shared helper, the same instance every request method here goes
	 * through.
	 */
	@Override
	public void abortRequest() {
		helper.abortRequest();	
	}

	@Override
	public String getAddressByIP() {
		return helper.getAddressByIP();
	}

	@Override
	public List<String> getFAQKeywordList(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getFAQKeyword(context);
	}

	@Override
	public ModelApkVersion getApkVersion(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getApkVersion(context);
	}

	@Override
	public ModelAnnounce getAnnounceInfo(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		return helper.getAnnounce(context, id);
	}

	@Override
	public ModelAnnounceList getAnnounceList(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getAnnounceList(context);
	}

	/**
	 * Same paging as getMoreFAQInfo, applied to the announce list and filled through
	 * getAnnounceByIds. A null reply leaves the list unchanged.
	 */
	@Override
	public void getMoreAnnounceInfo(Context context, ModelAnnounceList list) throws SocketNotConnectException {
		int num=10;
		int totalSize=list.getTotalSize();
		int now=list.getCurrentSize();
		if(totalSize>now){
			if(totalSize-now>num){
			}else{
				num=totalSize-now;
			}
			String ids="";
			for(int i=0;i<num;i++){
				ids+=Integer.toString(list.getAnnounceList().get(now+i).getId())+" ";
			}
			List<ModelAnnounce> addList=helper.getAnnounceByIds(context, ids);
			if(addList==null){
				return;
			}
			list.setCurrentSize(now+addList.size());
			for(int i=0;i<addList.size();i++){
				list.getAnnounceList().set(now+i, addList.get(i));
			}
		}
	}

	@Override
	public ModelFAQSearchResult getHotFAQ(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getHotFAQ(context);
	}

	@Override
	public ModelChatQueue getChatQueue(Context context) throws SocketNotConnectException, AbortRequestException{
		return helper.getChatQueue(context);
	}

	@Override
	public ModelAccArticle getAccArticle(Context context, int id) throws SocketNotConnectException, AbortRequestException{
		return helper.getAccArticle(context, id);
	}

	@Override
	public ModelAccArticleList getAccArticleList(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getAccArticleList(context);
	}

	@Override
	public List<ModelAccChannel> getAccChannel(Context context, String province,
			String city) throws SocketNotConnectException, AbortRequestException {
		return helper.getAccChannelList(context, province, city);
	}

	/**
	 * Same paging as getMoreFAQInfo, applied to the article list and filled through
	 * getAccArticleByIds. A null reply leaves the list unchanged.
	 */
	@Override
	public void getMoreAccArticle(Context context, ModelAccArticleList list) throws SocketNotConnectException {
		int num=10;
		int totalSize=list.getTotalSize();
		int now=list.getCurrentSize();
		if(totalSize>now){
			if(totalSize-now>num){
			}else{
				num=totalSize-now;
			}
			String ids="";
			for(int i=0;i<num;i++){
				ids+=Integer.toString(list.getArticleList().get(now+i).getId())+" ";
			}
			List<ModelAccArticle> addList=helper.getAccArticleByIds(context, ids);
			if(addList==null){
				return;
			}
			list.setCurrentSize(now+addList.size());
			for(int i=0;i<addList.size();i++){
				list.getArticleList().set(now+i, addList.get(i));
			}
		}
		
	}

	@Override
	public List<ModelAccType> getAccTypeList(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getAccTypeList(context);
	}

	/**
	 * This overload takes an int id and returns a ModelAccList from getNewAccList. The
	 * ModelAccList overload below pages that list, and the Context-only overload returns a
	 * different type, ModelAccessoryList.
	 */
	@Override
	public ModelAccList getAccList(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		return helper.getNewAccList(context, id);
	}

	/**
	 * Pages a ModelAccList the same way as getMoreFAQInfo, filling entries through getNewAccByIds.
	 * Example: totalSize 12 and currentSize 10 send two ids and move currentSize to 12 if both
	 * come back.
	 */
	@Override
	public void getAccList(Context context, ModelAccList list) throws SocketNotConnectException {
		int num=10;
		int totalSize=list.getTotalSize();
		int now=list.getCurrentSize();
		if(totalSize>now){
			if(totalSize-now>num){
			}else{
				num=totalSize-now;
			}
			String ids="";
			for(int i=0;i<num;i++){
				ids+=Integer.toString(list.getAccList().get(now+i).getId())+" ";
			}
			List<ModelAccInfo> addList=helper.getNewAccByIds(context, ids);
			if(addList==null){
				return;
			}
			list.setCurrentSize(now+addList.size());
			for(int i=0;i<addList.size();i++){
				list.getAccList().set(now+i, addList.get(i));
			}
		}
	}

	/**
	 * Context-only overload. It returns the accessory list model that getMoreAccInfo pages, not
	 * the ModelAccList of the other two overloads.
	 */
	@Override
	public ModelAccessoryList getAccList(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getAccessoryList(context);
	}

	/**
	 * Same paging as the ModelAccList overload of getAccList.
	 */
	@Override
	public void getMoreAccInfo(Context context, ModelAccessoryList list) throws SocketNotConnectException {
		int now = list.getCurrentSize();
		// Folding the ten-entry cap and the remainder into one min gives the same num as the
		// nested checks elsewhere. For example, totalSize 15 and currentSize 10 give min(10, 5) =
		// 5.
		int num = Math.min(10, list.getTotalSize() - now);
		// Zero or a negative count, when currentSize has reached or passed totalSize, ends the
		// call with the list unchanged.
		if (num <= 0) {
			return;
		}
		String ids = "";
		for (int i = 0; i < num; i++) {
			// Relies on the list holding an entry at every index from currentSize to currentSize +
			// num - 1; the id string again ends in a space.
			ids += list.getAccList().get(now + i).getId() + " ";
		}
		List<ModelAccessory> addList = helper.getAccessoryByIds(context, ids);
		if (addList == null) {
			return;
		}
		list.setCurrentSize(now + addList.size());
		for (int i = 0; i < addList.size(); i++) {
			list.getAccList().set(now + i, addList.get(i));
		}
	}

	@Override
	public ModelAccessory getAccInfo(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		return helper.getAccessory(context, id);
	}

	@Override
	public void hitAd(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		helper.hitAd(context, id);
	}

	@Override
	public void hitBBS(Context context) throws SocketNotConnectException, AbortRequestException {
		helper.hitBBS(context);
	}

	@Override
	public String getAdContent(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		return helper.getAdContent(context, id);
	}

	@Override
	public ModelAnnounceList getAnnounceListByType(Context context, String typeIDs) throws SocketNotConnectException, AbortRequestException {
		return helper.getAnnounceListByType(context, typeIDs);
	}

	@Override
	public ModelForum getForum(Context context) throws SocketNotConnectException, AbortRequestException{
		return helper.getForum(context);
	}

	@Override
	public void hitAccHot(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		helper.hitAccHot(context, id);
	}

	@Override
	public List<ModelAccHot> getAccHotList(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getAccHotList(context);
	}
	
	/**
	 * Separate entry point that calls the helper's test variant of the hot list and returns the
	 * same element type as getAccHotList.
	 */
	@Override
	public List<ModelAccHot> getAccHotListJSON2ForTest(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getAccHotListJSON2ForTest(context);
	}

	@Override
	public ModelAnnounceList getRelatedAnnounceList(Context context,
			int announceId) throws SocketNotConnectException,
			AbortRequestException {		
		return helper.getRelatedAnnounceList(context, announceId);
	}

	@Override
	public List<ModelAccShop> getAccShopList(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getAccShopList(context);
	}

	@Override
	public void hitAccShop(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		helper.hitAccShop(context, id);	
	}

	@Override
	public void hitAccLink(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		helper.hitAccLink(context, id);
	}

	@Override
	public int getChatMsgQueueId(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getChatMsgQueueId(context);
	}

	@Override
	public void submitMessage(Context context, String title, String content,
			String name, String email, String phone, String msgId) throws SocketNotConnectException, AbortRequestException {
		helper.submitMessage(context, title, content, name, email, phone, msgId);
	}

	@Override
	public List<ModelGuide> getGuideList(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getGuideList(context);
	}

	@Override
	public List<ModelGuidePic> getGuideContent(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		return helper.getGuideContent(context, id);
	}

	@Override
	public ModelVideoList getVideoList(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getVideoList(context);
	}

	/**
	 * Same paging as getMoreFAQInfo for videos, filled through getVideoByIds.
	 */
	@Override
	public void getMoreVideoList(Context context, ModelVideoList list) throws SocketNotConnectException {
		int num=10;
		int totalSize=list.getTotalSize();
		int now=list.getCurrentSize();
		if(totalSize>now){
			if(totalSize-now>num){
			}else{
				num=totalSize-now;
			}
			String ids="";
			for(int i=0;i<num;i++){
				ids+=Integer.toString(list.getList().get(now+i).getId())+" ";
			}
			List<ModelVideo> addList=helper.getVideoByIds(context, ids);
			// Unlike the FAQ version, both a null reply and an empty reply leave the list and
			// currentSize untouched.
			if(addList!=null&&addList.size()>0){
				list.setCurrentSize(now+addList.size());
				for(int i=0;i<addList.size();i++){
					list.getList().set(now+i, addList.get(i));
				}
			}
		}		
	}

	@Override
	public void submitVideoComment(Context context, String content, int id) throws SocketNotConnectException, AbortRequestException {
		helper.submitVideoComment(context, content, id);
	}

	@Override
	public void watchVideo(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		helper.watchVideo(context, id);
	}

	@Override
	public void updatePushTicket(Context context, String ticket, String expire,
			String phoneNumber) throws SocketNotConnectException, AbortRequestException {
		helper.updatePushTicket(context, ticket, expire, phoneNumber);
	}
	
	
	/**
	 * Same arguments as updatePushTicket, but routed to the helper's V3 call.
	 */
	@Override
	public void updatePushTicketV3(Context context, String ticket, String expire,
			String phoneNumber) throws SocketNotConnectException, AbortRequestException {
		helper.updatePushTicketV3(context, ticket, expire, phoneNumber);
	}

	@Override
	public ModelPushInfoList getPushList(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getPushList(context);
	}
	
	/**
	 * Returns the benefit-card model that getMoreLefenClassList and getMoreLefenFuliList page, not
	 * the ModelPushInfoList of getPushList.
	 */
	@Override
	public ModelLeFenBenefitPush getPushListV3(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getPushListV3(context);
	}
	@Override
	public ModelLeFenBenefitPush getLefenClassList(Context context)
			throws SocketNotConnectException, AbortRequestException {
		return helper.getLefenClassList(context);
	}

	/**
	 * Pages the card list of push using getLefenClassListByIds. Example: totalSize 23 and
	 * currentSize 20 give num 3; ids for cards 20 to 22 are sent, and three returned cards raise
	 * currentSize to 23. A null reply leaves push unchanged.
	 */
	@Override
	public void getMoreLefenClassList(Context context,
			ModelLeFenBenefitPush push) throws SocketNotConnectException,
			AbortRequestException {
		int num=10;
		int totalSize=push.getTotalSize();
		int now=push.getCurrentSize();
		if(totalSize>now){
			if(totalSize-now>num){
			}else{
				num=totalSize-now;
			}
			String ids="";
			for(int i=0;i<num;i++){
				ids+=Integer.toString(push.getCardList().get(now+i).getId())+" ";
			}
			List<ModelLFBenefitCard> addList=helper.getLefenClassListByIds(context, ids);
			if(addList==null){
				return;
			}
			push.setCurrentSize(now+addList.size());
			for(int i=0;i<addList.size();i++){
				push.getCardList().set(now+i, addList.get(i));
			}
		}
	}
	

	@Override
	public ModelPushInfo getRepairSurvey(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getRepairSurvey(context);
	}

	@Override
	public ModelPushInfo getPushContent(Context context, String id) throws SocketNotConnectException, AbortRequestException {
		return helper.getPushContent(context, id);
	}

	/**
	 * V3 counterpart of getPushContent; the id is passed as a String here, while the status
	 * updates below take an int id.
	 */
	@Override
	public ModelPushInfo getPushContentV3(Context context, String id) throws SocketNotConnectException, AbortRequestException {
		return helper.getPushContentV3(context, id);
	}
	
	@Override
	public void updatePushInfoStatus(Context context, int id, int readFlag) throws SocketNotConnectException, AbortRequestException {
		helper.updatePushInfoStatus(context, id, readFlag);
	}

	/**
	 * V3 counterpart of updatePushInfoStatus with the same id and readFlag arguments.
	 */
	@Override
	public void updatePushInfoStatusV3(Context context, int id, int readFlag) throws SocketNotConnectException, AbortRequestException {
		helper.updatePushInfoStatusV3(context, id, readFlag);
	}
	
	@Override
	public ModelTipList getTipList(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getTipList(context);
	}

	/**
	 * Same paging as getMoreVideoList for tips, filled through getTipByIds. A null or empty reply
	 * leaves the list untouched.
	 */
	@Override
	public void getMoreTipList(Context context, ModelTipList list) throws SocketNotConnectException {
		int num=10;
		int totalSize=list.getTotalSize();
		int now=list.getCurrentSize();
		if(totalSize>now){
			if(totalSize-now>num){
			}else{
				num=totalSize-now;
			}
			String ids="";
			for(int i=0;i<num;i++){
				ids+=Integer.toString(list.getList().get(now+i).getId())+" ";
			}
			List<ModelTip> addList=helper.getTipByIds(context, ids);
			if(addList!=null&&addList.size()>0){
				list.setCurrentSize(now+addList.size());
				for(int i=0;i<addList.size();i++){
					list.getList().set(now+i, addList.get(i));
				}
			}
		}		
	}

	@Override
	public void watchTip(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		helper.watchTip(context, id);
	}
	
	@Override
	public List<ModelRecommendApp> getRecommendApp(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getRecommendAppList(context);
	}

	@Override
	public List<ModelEvaluation> getEvaluation(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getEvaluationList(context);
	}
	
	/**
	 * Passes the whole app model to the helper and returns the helper's result, which need not be
	 * the same object as the argument.
	 */
	@Override
	public ModelRecommendApp getRecommendAppContent(Context context, ModelRecommendApp app) throws SocketNotConnectException, AbortRequestException {
		return helper.getRecommendAppContent(context, app);
	}

	@Override
	public void hitEvaluation(Context context, int idup, String titleup) throws SocketNotConnectException, AbortRequestException {
		helper.hitEvaluation(context, idup, titleup);
	}

	@Override
	public void hitWeixin(Context context) throws SocketNotConnectException, AbortRequestException {
		helper.hitWeixin(context);
	}

	/**
	 * The int type argument selects the helper's typed overload of getRecommendAppList. The
	 * Context-only getRecommendApp above calls the untyped one and returns a plain List.
	 */
	@Override
	public ModelRecommendAppList getRecommendAppList(Context context, int type) throws SocketNotConnectException, AbortRequestException {
		return helper.getRecommendAppList(context, type);
	}

	/**
	 * Pages a ModelRecommendAppList with the ten-entry cap through getRecommendAppByIds. A
	 * non-null reply, even an empty one, sets currentSize to now plus its size; a null reply
	 * changes nothing.
	 */
	@Override
	public void getRecommentAppList(Context context, ModelRecommendAppList list) throws SocketNotConnectException {
		int num=10;
		int totalSize=list.getTotalSize();
		int now=list.getCurrentSize();
		if(totalSize>now){
			if(totalSize-now>num){
			}else{
				num=totalSize-now;
			}
			String ids="";
			for(int i=0;i<num;i++){
				ids+=Integer.toString(list.getAppList().get(now+i).getId())+" ";
			}
			List<ModelRecommendApp> addList=helper.getRecommendAppByIds(context, ids);
			if(addList!=null){
				list.setCurrentSize(now+addList.size());
				for(int i=0;i<addList.size();i++){
					list.getAppList().set(now+i, addList.get(i));
				}
			}
		}
	}

	@Override
	public void hitJHW(Context context) throws SocketNotConnectException, AbortRequestException {
		helper.hitJHW(context);
	}

	@Override
	public ModelHomePageData getHomePageData(Context context, String ids) throws SocketNotConnectException, AbortRequestException {
		return helper.getHomePageData(context, ids);
	}

	/**
	 * V3 counterpart of getHomePageData; both pass the ids string through unchanged to the helper.
	 */
	@Override
	public ModelHomePageData3 getHomePageDataV3(Context context, String ids) throws SocketNotConnectException, AbortRequestException {
		return helper.getHomePageDataV3(context, ids);
	}
	@Override
	public List<ModelStation> getPromotionStationInfo(Context context, String strProvince, String strCity) throws SocketNotConnectException, AbortRequestException{
		return helper.getPromotionStationInfo(context, strProvince, strCity);
	}
	@Override
	public List<ModelChargePrice> getChargePriceList(Context context) throws SocketNotConnectException, AbortRequestException{
		return helper.getChargePriceList(context);
	}
	/**
	 * Unlike the other requests, this takes no Context and passes none to the helper.
	 */
	@Override
	public ModelNational GetProvinceCity() throws SocketNotConnectException, AbortRequestException {
		return helper.GetProvinceCity();
	}

	@Override
	public void recordFuncHit(Context context, String funcName, String remark) throws SocketNotConnectException, AbortRequestException {
		helper.recordFuncHit(context, funcName, remark);
	}

	/**
	 * Passes the fee and info strings through as given; no conversion or checking happens here.
	 */
	@Override
	public ModelWXPay getWXPrepayInfo(Context context, String chargeFee,
			String payFee, String privateInfo) throws SocketNotConnectException, AbortRequestException {
		return helper.getWXPrepayInfo(context, chargeFee, payFee, privateInfo);
	}

	@Override
	public String getActivateMsg(Context context) throws SocketNotConnectException, AbortRequestException {
		return helper.getActivateMsg(context);
	}

	/**
	 * Returns the helper's boolean result for the submitted test record as is.
	 */
	@Override
	public boolean addTestResult(Context context, ModelTestRecord record) throws SocketNotConnectException, AbortRequestException {
		return helper.addTestResult(context, record);
	}

	/**
	 * Besides the socket and abort exceptions, this declares JSONException, which reaches the
	 * caller unchanged.
	 */
	@Override
	public List<ModelFAQResult> searchQuestions(Context context, String keyword) throws SocketNotConnectException, AbortRequestException, JSONException {
		return helper.searchQuestions(context, keyword);
	}

	@Override
	public void recordQuestionHit(Context context,String questionId) throws SocketNotConnectException, AbortRequestException  {
		helper.recordQuestionHit(context, questionId);
	}

	/**
	 * Also declares JSONException alongside the socket and abort exceptions.
	 */
	@Override
	public ModelAward getSpotGameAward(Context context) throws SocketNotConnectException, AbortRequestException, JSONException {
		return helper.getSpotGameAward(context);
	}

	/**
	 * Sends the game record fields to the helper in the given order and returns nothing.
	 */
	@Override
	public void submitSpotGameRec(Context context, String phoneNumber,
			String name, String passNumber, String failPic,
			String useTime) throws SocketNotConnectException,
			AbortRequestException, JSONException {
		helper.submitSpotGameRec(context, phoneNumber, name, passNumber, failPic, useTime);
		
	}

	@Override
	public ModelLeFenBenefitPush getLefenFuliList(Context context)
			throws SocketNotConnectException, AbortRequestException {
		return helper.getLefenFuliList(context);
	}

	/**
	 * Same paging as getMoreLefenClassList on the same model type, but filled through
	 * getLefenFuliListByIds. Example: totalSize 8 and currentSize 0 give num 8, so all eight cards
	 * are requested in one call. A null reply leaves push unchanged.
	 */
	@Override
	public void getMoreLefenFuliList(Context context,
			ModelLeFenBenefitPush push) throws SocketNotConnectException,
			AbortRequestException {
		int num=10;
		int totalSize=push.getTotalSize();
		int now=push.getCurrentSize();
		if(totalSize>now){
			if(totalSize-now>num){
			}else{
				num=totalSize-now;
			}
			String ids="";
			for(int i=0;i<num;i++){
				ids+=Integer.toString(push.getCardList().get(now+i).getId())+" ";
			}
			List<ModelLFBenefitCard> addList=helper.getLefenFuliListByIds(context, ids);
			if(addList==null){
				return;
			}
			push.setCurrentSize(now+addList.size());
			for(int i=0;i<addList.size();i++){
				push.getCardList().set(now+i, addList.get(i));
			}
		}
	}
}
