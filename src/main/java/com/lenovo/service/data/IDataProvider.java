/*
 * Declares the data calls that the app's screens use to fetch support content and to report clicks
 * and submissions to the service. Nearly every method takes a Context and can throw
 * SocketNotConnectException when there is no connection, and most can also throw
 * AbortRequestException once abortRequest has been called. List features come in pairs: a getter
 * returns a first model, and a void continuation method takes that same model back, so further
 * items can only reach the caller through the object passed in. LoadingChat gets an implementation
 * from DataFactory, calls getChatQueue off the UI thread, and calls abortRequest from a dialog's
 * cancel listener.
 */
package com.lenovo.service.data;

import android.content.Context;

import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelTestRecord;
import com.lenovo.service.model.ModelAccArticle;
import com.lenovo.service.model.ModelAccArticleList;
import com.lenovo.service.model.ModelAccChannel;
import com.lenovo.service.model.ModelAccHot;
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
import com.lenovo.service.model.ModelFAQResult;
import com.lenovo.service.model.ModelFAQSearchResult;
import com.lenovo.service.model.ModelFirmwareVersion;
import com.lenovo.service.model.ModelForum;
import com.lenovo.service.model.ModelGuide;
import com.lenovo.service.model.ModelGuidePic;
import com.lenovo.service.model.ModelHomePageData;
import com.lenovo.service.model.ModelHomePageData3;
import com.lenovo.service.model.ModelLeFenBenefitPush;
import com.lenovo.service.model.ModelNational;
import com.lenovo.service.model.ModelPushInfo;
import com.lenovo.service.model.ModelPushInfoList;
import com.lenovo.service.model.ModelRecommendApp;
import com.lenovo.service.model.ModelRecommendAppList;
import com.lenovo.service.model.ModelServicePolicy;
import com.lenovo.service.model.ModelStation;
import com.lenovo.service.model.ModelTipList;
import com.lenovo.service.model.ModelVideoList;
import com.lenovo.service.model.ModelWXPay;

import java.util.List;

import org.json.JSONException;

/**
 * IDataProvider
 * 数据访问接口定义
 */
public interface IDataProvider {
	
	// 接口中断请求
	public abstract void abortRequest();
	
	// 获取首页文件
	public abstract ModelHomePageData getHomePageData(Context context, String announceReadId) throws SocketNotConnectException, AbortRequestException;
	/**
	 * Variant of the home-page call keyed by a push read ID instead of an announcement read ID; it
	 * returns ModelHomePageData3 but keeps the same exception contract.
	 */
	public abstract ModelHomePageData3 getHomePageDataV3(Context context, String pushReadID) throws SocketNotConnectException, AbortRequestException;

	// 记录功能点击
	public abstract void recordFuncHit(Context context, String funcName, String remark) throws SocketNotConnectException,
            AbortRequestException;

	// 获取热门问题
	public abstract ModelFAQSearchResult getHotFAQ(Context context) throws SocketNotConnectException, AbortRequestException;
	
	// 搜索问答
	public abstract ModelFAQSearchResult getFAQInfo(Context context, String question) throws SocketNotConnectException, AbortRequestException;
	/**
	 * Unlike getFAQInfo, this returns a plain list and also declares JSONException, so a malformed
	 * response can reach the caller as a checked exception that must be handled.
	 */
	public abstract List<ModelFAQResult> searchQuestions(Context context, String question) throws SocketNotConnectException, AbortRequestException, JSONException;
	/**
	 * Takes a ModelFAQSearchResult, such as one from getHotFAQ or getFAQInfo, and returns nothing,
	 * so more answers can only arrive through that object; it declares no AbortRequestException,
	 * so callers need no abort handling here.
	 */
	public abstract void getMoreFAQInfo(Context context, ModelFAQSearchResult model) throws SocketNotConnectException;
	
	// 记录问题点击
	public abstract void recordQuestionHit(Context context, String questionId) throws SocketNotConnectException, AbortRequestException;
	
	
	// 获取视频列表
	public abstract ModelVideoList getVideoList(Context context) throws SocketNotConnectException, AbortRequestException;
	/**
	 * Continues the list from getVideoList through the passed ModelVideoList and, like most
	 * continuation calls, declares only SocketNotConnectException.
	 */
	public abstract void getMoreVideoList(Context context, ModelVideoList video) throws SocketNotConnectException;
	// 访问视频
	public abstract void watchVideo(Context context, int vid) throws SocketNotConnectException, AbortRequestException;
	// 获取推送列表
	public abstract ModelPushInfoList getPushList(Context context) throws SocketNotConnectException, AbortRequestException;
    /**
     * Returns ModelLeFenBenefitPush, the same type as the LeFen benefit and class lists, rather
     * than the ModelPushInfoList returned by getPushList.
     */
    public abstract ModelLeFenBenefitPush getPushListV3(Context context) throws SocketNotConnectException, AbortRequestException;
	// 获取推送内容
	public abstract ModelPushInfo getPushContent(Context context, String pushId) throws SocketNotConnectException, AbortRequestException;
    /**
     * Identical in parameters and result to getPushContent, so the type system cannot tell the two
     * apart and only the implementation differs.
     */
    public abstract ModelPushInfo getPushContentV3(Context context, String pushId) throws SocketNotConnectException, AbortRequestException;
	// 更新推送状态
	public abstract void updatePushInfoStatus(Context context, int id, int status) throws SocketNotConnectException, AbortRequestException;
    /**
     * Same parameters as updatePushInfoStatus; id and status are plain ints with no range enforced
     * by this signature, so callers must pass values the service accepts.
     */
    public abstract void updatePushInfoStatusV3(Context context, int id, int status) throws SocketNotConnectException, AbortRequestException;

	/**
	 * Sends the ticket, its expiry and a phone number all as strings and returns nothing, so a
	 * caller learns of a failure through the declared exceptions.
	 */
	public abstract void updatePushTicket(Context context, String ticket, String expire, String phoneNumber) throws SocketNotConnectException, AbortRequestException;
    /**
     * V3 counterpart of updatePushTicket with exactly the same parameters and exceptions.
     */
    public abstract void updatePushTicketV3(Context context, String ticket, String expire, String phoneNumber) throws SocketNotConnectException, AbortRequestException;

    // 获取贴士列表
	public abstract ModelTipList getTipList(Context context) throws SocketNotConnectException, AbortRequestException;
	/**
	 * Continues the list from getTipList through the passed ModelTipList; only
	 * SocketNotConnectException is declared.
	 */
	public abstract void getMoreTipList(Context context, ModelTipList modelTipList) throws SocketNotConnectException;
	// 读取贴士
	public abstract void watchTip(Context context, int tipId) throws SocketNotConnectException, AbortRequestException;
	
	// 获取服务站信息
	public abstract List<ModelStation> getStationInfo(Context context, String province, String city) throws SocketNotConnectException, AbortRequestException;
	
	// 获取维修优惠商家信息
	public abstract List<ModelStation> getPromotionStationInfo(Context context, String province, String city) throws SocketNotConnectException, AbortRequestException;
	
	// 获取广告页
	public abstract String getAdContent(Context context, int adId) throws SocketNotConnectException, AbortRequestException;
	// 访问广告
	public abstract void hitAd(Context context, int adId) throws SocketNotConnectException, AbortRequestException;
	
	// 获取问题评价
	public abstract List<ModelEvaluation> getEvaluation(Context context) throws SocketNotConnectException, AbortRequestException;
	
	// 提交评价
	public abstract void hitEvaluation(Context context, int evaID, String title) throws SocketNotConnectException, AbortRequestException;
	
	// 获取最新版本
	public abstract ModelApkVersion getApkVersion(Context context) throws SocketNotConnectException, AbortRequestException;
	
	// 获取机型软件版本信息
	public abstract ModelFirmwareVersion getFirmwareVersion(Context context) throws SocketNotConnectException, AbortRequestException;
    /**
     * Returns the same ModelFirmwareVersion type as getFirmwareVersion, so callers can handle both
     * results with the same code.
     */
    public abstract ModelFirmwareVersion getFirmwareVersionForSoftwareTest(Context context) throws SocketNotConnectException, AbortRequestException;
	
	// 获取客服聊天队列ID
	public abstract int getChatMsgQueueId(Context context) throws SocketNotConnectException, AbortRequestException;
	/**
	 * Returns the whole queue model rather than just an ID; LoadingChat reads from it whether chat
	 * is open, the close message, working hours, the queue ID and the remote flag, and treats a
	 * null return as a network failure.
	 */
	public abstract ModelChatQueue getChatQueue(Context context) throws SocketNotConnectException, AbortRequestException;

	// 提交客服留言
	public abstract void submitMessage(Context context, String title, String content, String name, String
            email,String phone, String msgId) throws SocketNotConnectException,
            AbortRequestException;
	
	// 获取推荐应用列表
	public abstract List<ModelRecommendApp> getRecommendApp(Context context) throws SocketNotConnectException, AbortRequestException;
	/**
	 * type selects all apps, apps or games (Constants.RECOMMEND_APP_TYP_*). getRecommentAppList
	 * below continues a list that is already loaded.
	 */
	public abstract ModelRecommendAppList getRecommendAppList(Context context, int type) throws SocketNotConnectException,
			AbortRequestException;
	/**
	 * Declares AbortRequestException, unlike most other void continuation calls here (the LeFen
	 * list continuations are the other exceptions), so callers must handle an abort for this one.
	 */
	public abstract void getRecommentAppList(Context context, ModelRecommendAppList appList) throws SocketNotConnectException,
			AbortRequestException;
	
	// 获取公告列表
	public abstract ModelAnnounceList getAnnounceList(Context context) throws SocketNotConnectException, AbortRequestException;
	// 获取公告内容
	public abstract ModelAnnounce getAnnounceInfo(Context context, int annID) throws SocketNotConnectException, AbortRequestException;
	// 获取相关公告
	public abstract ModelAnnounceList getRelatedAnnounceList(Context context, int annID) throws SocketNotConnectException, AbortRequestException;

	//获取某公告类型的公告
	public abstract ModelAnnounceList getAnnounceListByType(Context context, String type) throws SocketNotConnectException, AbortRequestException;

	// 获取微信支付prepayid
	public abstract ModelWXPay getWXPrepayInfo(Context context, String ord, String dev, String model) throws SocketNotConnectException, AbortRequestException;

	// 加载更多公告
	public abstract void getMoreAnnounceInfo(Context context, ModelAnnounceList annList) throws SocketNotConnectException;
	
	// 获取论坛入口
	public abstract ModelForum getForum(Context context) throws SocketNotConnectException, AbortRequestException;
	
	// 获取最近激活的机型
	public abstract String getActivateMsg(Context context) throws SocketNotConnectException, AbortRequestException;

	// 上传检测记录
	public abstract boolean addTestResult(Context context, ModelTestRecord record) throws SocketNotConnectException, AbortRequestException;
	
	// ACC相关接口
	public abstract ModelAccArticleList getAccArticleList(Context context) throws SocketNotConnectException, AbortRequestException;
	/**
	 * Continues the list from getAccArticleList through the passed model and declares only
	 * SocketNotConnectException.
	 */
	public abstract void getMoreAccArticle(Context context, ModelAccArticleList accArticleList) throws SocketNotConnectException;
	/**
	 * Loads a single article by its int ID as its own model, separate from the paged list.
	 */
	public abstract ModelAccArticle getAccArticle(Context context, int articleId) throws SocketNotConnectException, AbortRequestException;
	
	/**
	 * Returns plain lists of ModelAccHot; an empty list and null are different outcomes a caller
	 * may need to check.
	 */
	public abstract List<ModelAccHot> getAccHotList(Context context) throws SocketNotConnectException,
            AbortRequestException;
	/**
	 * Same result type and exceptions as getAccHotList, so a caller can switch between the two
	 * without other changes.
	 */
	public abstract List<ModelAccHot> getAccHotListJSON2ForTest(Context context) throws SocketNotConnectException,
            AbortRequestException;
	/**
	 * Reports a click on one hot entry by its int ID; nothing is returned.
	 */
	public abstract void hitAccHot(Context context, int hotId) throws SocketNotConnectException, AbortRequestException;
	
	public abstract List<ModelAccShop> getAccShopList(Context context) throws SocketNotConnectException, AbortRequestException;
	/**
	 * Reports a click on one shop by its int ID, mirroring hitAccHot.
	 */
	public abstract void hitAccShop(Context context, int shopId) throws SocketNotConnectException, AbortRequestException;
	
	/**
	 * Returns bare keyword strings rather than model objects.
	 */
	public abstract List<String> getFAQKeywordList(Context context) throws SocketNotConnectException, AbortRequestException;
	public abstract List<ModelChargePrice> getChargePriceList(Context context) throws SocketNotConnectException,
            AbortRequestException;
	
	/**
	 * Overloaded: this form starts a category list by catId, and the void overload below takes the
	 * resulting ModelAccList to continue it.
	 */
	public abstract ModelAccList getAccList(Context context, int catId) throws SocketNotConnectException, AbortRequestException;
	/**
	 * Shares its name with the starting call and the old catalogue call, so overload resolution
	 * picks this one only when a ModelAccList is passed; it declares no AbortRequestException.
	 */
	public abstract void getAccList(Context context, ModelAccList accList) throws SocketNotConnectException;

	/**
	 * The old catalogue (ActivityAccList, ActivityAccDetail): every accessory, paged like the list
	 * above, and one accessory's details (null when there is none).
	 */
	public abstract ModelAccessoryList getAccList(Context context) throws SocketNotConnectException, AbortRequestException;
	/**
	 * Continues the ModelAccessoryList from the no-argument getAccList through the passed object.
	 */
	public abstract void getMoreAccInfo(Context context, ModelAccessoryList accList) throws SocketNotConnectException;
	public abstract ModelAccessory getAccInfo(Context context, int id) throws SocketNotConnectException, AbortRequestException;
	/**
	 * Records a click on an accessory link by its int ID.
	 */
	public abstract void hitAccLink(Context context, int linkId) throws SocketNotConnectException, AbortRequestException;

	/**
	 * Filters by province and city passed as strings, like the station calls, and returns a plain
	 * list.
	 */
	public abstract List<ModelAccChannel> getAccChannel(Context context, String province, String city) throws SocketNotConnectException,
			AbortRequestException;

	public abstract List<ModelAccType> getAccTypeList(Context context) throws SocketNotConnectException,
			AbortRequestException;

	/**
	 * Takes a ModelRecommendApp and returns one with its content; whether the result is the same
	 * object as the argument is left to the implementation.
	 */
	public abstract ModelRecommendApp getRecommendAppContent(Context context, ModelRecommendApp app) throws SocketNotConnectException, AbortRequestException;
	
	public abstract List<ModelGuide> getGuideList(Context context) throws SocketNotConnectException, AbortRequestException;

	/**
	 * Returns the pictures for one guide ID as a list, separate from the guide list itself.
	 */
	public abstract List<ModelGuidePic> getGuideContent(Context context, int guideId) throws SocketNotConnectException,
			AbortRequestException;
	
	public abstract ModelServicePolicy getServicePolicy(Context context) throws SocketNotConnectException, AbortRequestException;
	
	//读取乐粉福利列表
	public abstract ModelLeFenBenefitPush getLefenFuliList(Context context) throws SocketNotConnectException,
			AbortRequestException;

	//继续加载乐粉福利列表
	public abstract void getMoreLefenFuliList(Context context, ModelLeFenBenefitPush moreReturn) throws SocketNotConnectException,
			AbortRequestException;

	//读乐粉课堂
	public abstract ModelLeFenBenefitPush getLefenClassList(Context context) throws SocketNotConnectException,
			AbortRequestException;

	//继续读取更多乐粉课堂
	public abstract void getMoreLefenClassList(Context context, ModelLeFenBenefitPush moreReturn) throws SocketNotConnectException,
			AbortRequestException;

	//读当前已开通的省和市
	public abstract ModelNational GetProvinceCity() throws SocketNotConnectException,
			AbortRequestException;

	//获取游戏奖励
	public abstract ModelAward getSpotGameAward(Context context) throws SocketNotConnectException,
			AbortRequestException,JSONException;

	// 提交游戏记录
	public abstract void submitSpotGameRec(Context context, String phoneNumber, String name, String passNumber, String failPic,String useTime) throws SocketNotConnectException,
			AbortRequestException,JSONException;

	// 记录JHW点击
	public abstract void hitJHW(Context context) throws SocketNotConnectException,
			AbortRequestException;

	//根据IP获取地址
	public abstract String getAddressByIP();
	/**
	 * Posts a text comment against an int video ID, the same kind of ID that watchVideo takes.
	 */
	public abstract void submitVideoComment(Context context, String text,int videoId) throws SocketNotConnectException,
			AbortRequestException;
	/**
	 * Like hitJHW, this and hitBBS record an entry click and take only a Context.
	 */
	public abstract void hitWeixin(Context context) throws SocketNotConnectException,
			AbortRequestException;
	public abstract void hitBBS(Context context) throws SocketNotConnectException,
			AbortRequestException;

	//获取维修调查
	public abstract ModelPushInfo getRepairSurvey(Context mContext) throws
			SocketNotConnectException, AbortRequestException;
	/**
	 * Like getAddressByIP, this takes no Context and declares no checked exceptions, so the
	 * signature gives a caller no way to learn of a network failure.
	 */
	public abstract String getHotlineNumber();
}
