/*
 * Gives names to RADIUS attribute Type numbers as public static final int constants, so code that
 * builds or parses packets can write and compare attribute types without bare numbers. The class
 * has no state and no methods. Each value is a compile-time constant, which Java copies into the
 * classes that use it, so changing a value here takes effect in those classes only after they are
 * recompiled. Values 1 to 94 run upward; the block from 108 to 255 is listed counting down from
 * 255. The two blocks do not overlap, and no two constants share a value.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
* RADIUS attribute type numbers.
*/
public class RADIUSAttributes {
  /**
   * The Type field is one octet, and the Length octet after it counts the two header octets, so a
   * value can be at most 253 octets long; a 10-character user name gives a Length of 12.
   */
  public static final int User_Name = 0x01;

  /**
   * In an Access-Request this value is padded with zeros to a multiple of 16 octets. Each block is
   * then XORed with an MD5 digest built from the shared secret and the previous block, starting
   * from the Request Authenticator. A 5-character password therefore travels as 16 octets.
   */
  public static final int User_Password = 0x02;

  /**
   * The value is one CHAP identifier octet followed by a 16-octet response, so it is always 17
   * octets long and its Length is 19.
   */
  public static final int CHAP_Password = 0x03;

  /**
   * The value is a 4-octet IPv4 address, giving a Length of 6.
   */
  public static final int NAS_IP_Address = 0x04;

  public static final int NAS_Port = 0x05;

  public static final int Service_Type = 6;

  public static final int Framed_Protocol = 7;

  public static final int Framed_IP_Address = 8;

  public static final int Framed_IP_Netmask = 9;

  public static final int Framed_Routing = 10;

  public static final int Filter_Id = 11;

  public static final int Framed_MTU = 12;

  public static final int Framed_Compression = 13;

  public static final int Login_IP_Host = 14;

  public static final int Login_Service = 15;

  public static final int Login_TCP_Port = 16;

  public static final int Change_Password = 17;

  public static final int Reply_Message = 18;

  public static final int Callback_Number = 19;

  public static final int Callback_Id = 20;

  public static final int Password_Expiration = 21;

  public static final int Framed_Route = 22;

  public static final int Framed_IPX_Network = 23;

  /**
   * A server sends this in an Access-Challenge, and the client must return it unchanged in its
   * next Access-Request so the server can tie the two exchanges together.
   */
  public static final int State = 24;

  public static final int Class = 25;

  /**
   * The value starts with a 4-octet vendor number followed by that vendor's own sub-attributes.
   * Sub-attribute type numbers inside it are a separate space and are not matched by the constants
   * here.
   */
  public static final int Vendor_Specific = 26;

  public static final int Session_Timeout = 27;

  public static final int Idle_Timeout = 28;

  public static final int Termination_Action = 29;

  public static final int Called_Station_Id = 30;

  public static final int Calling_Station_Id = 31;

  public static final int NAS_Identifier = 32;

  /**
   * A proxy adds its own Proxy_State before forwarding a request. The server must copy every
   * Proxy_State into its reply in the same order, and the proxy removes the one it added before
   * answering the NAS.
   */
  public static final int Proxy_State = 33;

  public static final int Login_LAT_Service = 34;

  public static final int Login_LAT_Node = 35;

  public static final int Login_LAT_Group = 36;

  public static final int Framed_AppleTalk_Link = 37;

  public static final int Framed_AppleTalk_Network = 38;

  public static final int Framed_AppleTalk_Zone = 39;

  /**
   * The value is a 4-octet integer; for example, Start is 1, Stop is 2 and Interim-Update is 3.
   */
  public static final int Acct_Status_Type = 40;

  public static final int Acct_Delay_Time = 41;

  public static final int Acct_Input_Octets = 42;

  public static final int Acct_Output_Octets = 43;

  public static final int Acct_Session_Id = 44;

  public static final int Acct_Authentic = 45;

  public static final int Acct_Session_Time = 46;

  public static final int Acct_Input_Packets = 47;

  public static final int Acct_Output_Packets = 48;

  public static final int Acct_Terminate_Cause = 49;

  public static final int Acct_Multi_Session_Id = 50;

  public static final int Acct_Link_Count = 51;

  /**
   * This counts how many times Acct_Input_Octets has wrapped past 2^32. The full byte count is
   * gigawords * 4294967296 + octets; for example, 1 gigaword and 100 octets is 4294967396 bytes.
   */
  public static final int Acct_Input_Gigawords = 52;

  public static final int Acct_Output_Gigawords = 53;

  /**
   * Each Unassigned_ constant holds the number its name ends with, so that number still has a name
   * here.
   */
  public static final int Unassigned_54 = 54;

  public static final int Event_Timestamp = 55;

  public static final int Unassigned_56 = 56;

  public static final int Unassigned_57 = 57;

  public static final int Unassigned_58 = 58;

  public static final int Unassigned_59 = 59;

  public static final int CHAP_Challenge = 60;

  public static final int NAS_Port_Type = 61;

  public static final int Port_Limit = 62;

  public static final int Login_LAT_Port = 63;

  public static final int Tunnel_Type = 64;

  public static final int Tunnel_Medium = 65;

  public static final int Tunnel_Client_Endpoint = 66;

  public static final int Tunnel_Server_Endpoint = 67;

  /**
   * Unlike User_Password, the value starts with a tag octet and a 2-octet salt, followed by the
   * hidden password.
   */
  public static final int Tunnel_Password = 69;

  public static final int ARAP_Password = 70;

  public static final int ARAP_Features = 71;

  public static final int ARAP_Zone_Access = 72;

  public static final int ARAP_Security = 73;

  public static final int ARAP_Security_Data = 74;

  public static final int Password_Retry = 75;

  public static final int Prompt = 76;

  public static final int Connect_Info = 77;

  public static final int Configuration_Token = 78;

  /**
   * An EAP packet longer than 253 octets is split over several consecutive EAP_Message attributes,
   * which the receiver joins in order. A packet carrying one must also carry
   * Message_Authenticator.
   */
  public static final int EAP_Message = 79;

  /**
   * The value is a 16-octet HMAC-MD5 over the whole packet, keyed with the shared secret and
   * computed with this field zero-filled. Any change to another attribute, such as adding
   * Proxy_State, therefore requires computing it again.
   */
  public static final int Message_Authenticator = 80;

  public static final int Tunnel_Private_Group_ID = 81;

  public static final int Tunnel_Assignment_ID = 82;

  public static final int Tunnel_Preference = 83;

  public static final int ARAP_Challenge_Response = 84;

  public static final int Acct_Interim_Interval = 85;

  public static final int Acct_Tunnel_Packets_Lost = 86;

  public static final int NAS_Port_Id = 87;

  public static final int Framed_Pool = 88;

  public static final int CUI = 89;

  public static final int Tunnel_Client_Auth_ID = 90;

  public static final int Tunnel_Server_Auth_ID = 91;

  public static final int Unassigned_92 = 92;

  public static final int Unassigned_93 = 93;

  public static final int Originating_Line_Info = 94;

  /**
   * As a Java byte, 255 reads as -1, so a type octet read from a packet must be masked with 0xFF
   * before it is compared with this or any value above 127.
   */
  public static final int Xmit_Rate = 255;

  public static final int MPP_Idle_Percent = 254;

  public static final int PPP_Address = 253;

  public static final int Host_Info = 252;

  public static final int Transit_Number = 251;

  public static final int Call_By_Call = 250;

  public static final int Billing = 249;

  public static final int Force_56 = 248;

  public static final int Data_Svc = 247;

  public static final int Callback = 246;

  public static final int Preempt_Limit = 245;

  public static final int Idle_Limit = 244;

  public static final int Call_Filter = 243;

  public static final int Data_Filter = 242;

  public static final int Remove_Seconds = 241;

  public static final int Add_Seconds = 240;

  public static final int History_Weigh_Type = 239;

  public static final int Seconds_of_History = 238;

  public static final int Dec_Channel_Count = 237;

  public static final int Inc_Channel_Count = 236;

  public static final int Maximum_Channels = 235;

  public static final int Target_Util = 234;

  public static final int Link_Compression = 233;

  public static final int Send_Passwd = 232;

  public static final int Send_Auth = 231;

  public static final int Bridge = 230;

  public static final int Route_IPX = 229;

  public static final int Route_IP = 228;

  public static final int Dial_Number = 227;

  public static final int PRI_Number_Type = 226;

  public static final int Metric = 225;

  public static final int IPX_Alias = 224;

  public static final int Netware_Timeout = 223;

  public static final int Handle_IPX = 222;

  public static final int FR_Direct_DLCI = 221;

  public static final int FR_Direct_Profile = 220;

  public static final int FR_Direct = 219;

  public static final int Assign_IP_Pool = 218;

  public static final int IP_Pool_Definition = 217;

  public static final int IPX_Peer_Mode = 216;

  public static final int Receive_Secret = 215;

  public static final int Send_Secret = 214;

  public static final int Third_Prompt = 213;

  public static final int PPP_Async_Map = 212;

  public static final int PPP_VJ_1172 = 211;

  public static final int PPP_VJ_Slot_Comp = 210;

  public static final int IP_Direct = 209;

  public static final int PW_Lifetime = 208;

  public static final int PW_Warntime = 207;

  public static final int Menu_Item = 206;

  public static final int Menu_Selector = 205;

  public static final int Token_Expiry = 204;

  public static final int Authen_Alias = 203;

  public static final int Number_Sessions = 202;

  public static final int Require_Auth = 201;

  public static final int Token_Idle = 199;

  public static final int PreSession_Time = 198;

  public static final int Data_Rate = 197;

  public static final int Connect_Progress = 196;

  public static final int Disconnect_Cause = 195;

  public static final int Maximum_Time = 194;

  public static final int Pre_Output_Packets = 193;

  public static final int Pre_Input_Packets = 192;

  public static final int Pre_Output_Octets = 191;

  public static final int Pre_Input_Octets = 190;

  public static final int First_Dest = 189;

  public static final int Num_In_Multilink = 188;

  public static final int Multilink_ID = 187;

  public static final int Home_Agent_UDP_Port = 186;

  public static final int Home_Network_Name = 185;

  public static final int Home_Agent_Password = 184;

  public static final int Home_Agent_IP_Addr = 183;

  public static final int IPX_Node_Addr = 182;

  public static final int Ara_PW = 181;

  public static final int FR_Profile_Name = 180;

  public static final int FR_DLCI = 179;

  public static final int Group = 178;

  public static final int Call_Type = 177;

  public static final int Backup = 176;

  public static final int FT1_Caller = 175;

  public static final int IPX_Route = 174;

  public static final int Minimum_Channels = 173;

  public static final int Base_Channel_Count = 172;

  public static final int DBA_Monitor = 171;

  public static final int TS_Idle_Mode = 170;

  public static final int TS_Idle_Limit = 169;

  public static final int Bridge_Address = 168;

  public static final int FR_T392 = 167;

  public static final int FR_T391 = 166;

  public static final int FR_DTE_N393 = 165;

  public static final int FR_DCE_N393 = 164;

  public static final int FR_DTE_N392 = 163;

  public static final int FR_DCE_N392 = 162;

  public static final int FR_N391 = 161;

  public static final int FR_Link_Mgt = 160;

  public static final int FR_Type = 159;

  public static final int FR_Nailed_Grp = 158;

  public static final int FR_LinkUp = 157;

  public static final int FR_Circuit_Name = 156;

  public static final int Multicast_Client = 155;

  public static final int Remote_Addr = 154;

  public static final int IF_Netmask = 153;

  public static final int Multicast_Rate_Limit = 152;

  public static final int Session_Svr_Key = 151;

  public static final int Event_Type = 150;

  public static final int Expect_Callback = 149;

  public static final int DHCP_Pool_Number = 148;

  public static final int DHCP_Reply = 147;

  public static final int Assign_IP_Global_Pool = 146;

  public static final int Assign_IP_Server = 145;

  public static final int Assign_Ip_Client = 144;

  public static final int User_Acct_Time = 143;

  public static final int User_Acct_Base = 142;

  public static final int User_Acct_Key = 141;

  public static final int User_Acct_Port = 140;

  public static final int User_Acct_Host = 139;

  public static final int User_Acct_Type = 138;

  public static final int Client_Assign_DNS = 137;

  public static final int Secondary_DNS_Server = 136;

  public static final int Primary_DNS_Server = 135;

  public static final int DHCP_Maximum_Leases = 134;

  public static final int BACP_Enable = 133;

  public static final int Dialout_Allowed = 131;

  public static final int Secondary_Home_Agent = 130;

  public static final int Primary_Home_Agent = 129;

  public static final int Shared_Profile_Enable = 128;

  public static final int Tunneling_Protocol = 127;

  public static final int Router_Preference = 126;

  public static final int Maximum_Call_Duration = 125;

  public static final int Call_Block_Duration = 124;

  public static final int Call_Attempt_Limit = 123;

  public static final int Modem_ShelfNo = 122;

  public static final int Modem_SlotNo = 121;

  public static final int Modem_PortNo = 120;

  public static final int FCP_Parameter = 119;

  public static final int Route_Appletalk = 118;

  public static final int Appletalk_Peer_Mode = 117;

  public static final int Appletalk_Route = 116;

  public static final int CBCP_Trunk_Group = 115;

  public static final int CBCP_Delay = 114;

  public static final int CBCP_Mode = 113;

  public static final int CBCP_Enable = 112;

  public static final int Multicast_GLeave_Delay = 111;

  public static final int Remote_FW = 110;

  public static final int My_Name_Alias = 109;

  /**
   * This is the lowest value in the descending block and still lies above 94, so the two blocks
   * stay apart. Plain int constants give no duplicate check, so a new constant must avoid every
   * value already used.
   */
  public static final int My_Endpoint_Disc_Alias = 108;
}
