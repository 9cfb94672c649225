package com.elnorex.phonelocation.net.net.common;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.dto.AddLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsCityFreeDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.LoginDto;
import com.elnorex.phonelocation.net.net.common.dto.OrderStatusDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterDto;
import com.elnorex.phonelocation.net.net.common.dto.ReplyLocationRequestDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.SendSmsCodeDto;
import com.elnorex.phonelocation.net.net.common.dto.SetSharingLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.SubmitOrderDto;
import com.elnorex.phonelocation.net.net.common.vo.ConfirmOrderVO;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.OrderVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;
import java.util.Map;

/**
 * The backend's calls. Each one blocks: run it on AppExecutors.runNetworkIO or a new Thread.
 * Each returns null when the server can't be reached. Calls made for the logged-in user carry
 * the token of CacheUtils.getLoginData(); code 900 means that token is not valid.
 */
public interface CommonApiService {

    /** Logs in; wrong user or password gives message "用户名或密码错误". Save the answer with CacheUtils.setLoginData. */
    DataResponse<LoginVO> login(LoginDto dto);

    /** Creates an account; the code is checked when configs say need_sms_verification_code. */
    ApiResponse register(RegisterDto dto);

    /** Sends a 4-digit verification code to the phone number. */
    ApiResponse sendSmsCode(SendSmsCodeDto dto);

    /** Deletes the caller's account, its friendships, requests, locations and token. */
    ApiResponse deleteUser(DeleteUserDto dto);

    /** The app's settings, among them need_sms_verification_code ("true"); needs no login. */
    DataResponse<Map<String, String>> configs(BaseDto dto);

    /** The caller's bought features that have not expired. */
    DataResponse<List<UserFeatureVO>> userFeatures(BaseDto dto);

    /** Asks a user to be friends; code 101 no such user (not installed), 102 already friends. */
    ApiResponse requestFriend(RequestFriendDto dto);

    /** One page of the caller's friends. */
    DataResponse<PagedList<UserVO>> friendList(FriendListDto dto);

    /** One page of the friend requests sent to the caller that wait for an answer. */
    DataResponse<PagedList<JPushBean>> friendRequests(FriendListDto dto);

    /** Accepts or refuses a friend request; the requester gets an ACCEPT_FRIEND_REQUEST push. */
    ApiResponse processFriendRequest(ProcessRequestFriendDto dto);

    /** Asks a friend for their location; the friend gets an ASK_FOR_FRIEND_LOCATION push. */
    ApiResponse requestLocation(RequestLocationDto dto);

    /** Answers a location request; the asker gets a REPLY_ASK_FOR_FRIEND_LOCATION push. */
    ApiResponse replyLocationRequest(ReplyLocationRequestDto dto);

    /** Stores the caller's position as their last location and in their history. */
    ApiResponse addLocation(AddLocationDto dto);

    /** Reports that the caller is still at their last location (its time becomes now). */
    ApiResponse updateLastLocation(LastLocationDto dto);

    /** The last location of a friend (or of the caller); data is null when there is none. */
    DataResponse<LocationHistory> getLastLocation(LastLocationDto dto);

    /** A friend's (or the caller's) positions on one day, oldest first. */
    DataResponse<List<LocationHistory>> queryLocationHistory(QueryLocationHistoryDto dto);

    /** Whether the user lets friends see their location. */
    DataResponse<Boolean> isUserLocationShared(IsUserLocationSharedDto dto);

    /** Switches whether friends may see the caller's location. */
    ApiResponse setShareMyLocation(SetSharingLocationDto dto);

    /** Whether adding friends is free in the city. */
    DataResponse<Boolean> isCityFree(IsCityFreeDto dto);

    /** The products for sale. */
    DataResponse<List<ProductVO>> products(BaseDto dto);

    /** Creates an unpaid order for a product and returns what the pay app needs. */
    DataResponse<ConfirmOrderVO> submitOrder(SubmitOrderDto dto);

    /** The state of an order. */
    DataResponse<OrderVO> orderStatus(OrderStatusDto dto);
}
