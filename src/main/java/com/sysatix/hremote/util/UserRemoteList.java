/*
 * Builds a list of MultiRemote objects from database records, one MultiRemote appended to remotes
 * for each user remote row or for the single id/type pair given. A type-0 entry resolves one
 * Remoteinfo row through loadRemoteInfo, which looks up the code alias by cid and the protocol
 * name by protocol_id, then adds that single remote. Any other type treats the id as a theme and
 * adds every child with a nonzero rid in cposition order. loadRemoteInfo writes into the shared
 * did, codelib, protocolfile and cinterval fields that addRemote then reads, so those fields keep
 * whatever earlier lookups left; callers read results with getRemote and free them with release.
 */
package com.sysatix.hremote.util;

import com.rallevia.hremotelib.MultiRemote;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Code;
import com.sysatix.hremote.data.sql.model.Protocol;
import com.sysatix.hremote.data.sql.model.Remoteinfo;
import com.sysatix.hremote.data.sql.model.Userremote;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据数据库中的用户遥控器记录加载 MultiRemote 对象列表
 */
public class UserRemoteList {


    /**
     * Loaded remotes in load order; when built from Userremote rows, index i matches row i of
     * remoteList.
     */
    private List<MultiRemote> remotes = new ArrayList<MultiRemote>();
    /**
     * did, codelib, protocolfile and cinterval are scratch values filled by loadRemoteInfo and
     * handed to addRemote; they persist across lookups, so a lookup that finds no Code or Protocol
     * row reuses the previous codelib or protocolfile.
     */
    private int did = 0;
    private String codelib = null;
    private String protocolfile = null;
    /**
     * Starts at 50000 and is only overwritten when the looked-up did is not 3 or 5, so those
     * device types keep the interval left by the previous lookup.
     */
    private int cinterval = 50000; //重复发送间隔
    /**
     * Raw Userremote rows; stays null when the (id, rtype) constructor is used, and loadUserRemote
     * casts each element to Userremote.
     */
    private List remoteList = null ;

    /**
     * Loads every Userremote row ordered by sort ascending; remotes ends up with one MultiRemote
     * per row, or stays empty when the query returns null.
     */
    public UserRemoteList(){

        //读取数据库，获取所有记录
        remoteList = SqlHelper.readFromDb(Userremote.class,null,null,null,"sort asc");
        if (remoteList != null ) {
            for (int i = 0; i< remoteList.size(); i++){
                loadUserRemote(i);
            }

        }

    }


    /**
     * Queries only the row whose _id equals userRemoteId, so remotes holds one entry when that row
     * exists and none otherwise.
     */
    public UserRemoteList(int  userRemoteId){


        //读取数据库，获取一条记录
        remoteList = SqlHelper.readFromDb(Userremote.class,"_id=?",new String[]{String.valueOf(userRemoteId)},null, "sort asc");
        if (remoteList != null ) {
            for (int i = 0; i< remoteList.size(); i++){
                loadUserRemote(i);
            }

        }

    }


    /**
     * Skips the Userremote table and loads directly from a remote or theme id; remotes gets
     * exactly one MultiRemote, left empty when id is 0.
     */
    public UserRemoteList(int id, int rtype) {
        loadRemotes(id,rtype);
    }


    private void loadRemotes(int id, int rtype) {
        MultiRemote mRemote = new MultiRemote();

        if( id!=0 ) {
            if(rtype==0 ) {  //rtype 为 0 的时候，recordid 是一个单独的遥控器ID
                // 从数据库查询这个遥控器记录
                loadRemoteInfo(id);
                // codelib is null only until some lookup finds a Code row, and this constructor
                // starts fresh, so a failed first lookup falls back to these defaults.
                if( codelib == null  ){ //数据库读取失败
                    //设定一些默认值
                    try {
                        did = 1;
                        codelib = "remote_tv_231";  //备注名
                        protocolfile = "upd6121g";
                        cinterval = 50000; //重复发送间隔
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    mRemote.addRemote(did, codelib, protocolfile, cinterval);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else { //否则为主题遥控器 ID

                //读取该主题下的子遥控器记录
                List<Base> datalist = SqlHelper.readFromDb(Remoteinfo.class,"cgid=?",new String[]{String.valueOf(id)},null, "cposition ASC");
                // Each child with nonzero rid becomes one more sub-remote of the same MultiRemote;
                // there is no default fallback here, so a child whose lookup fails is added with
                // the fields left by the previous child.
                for(int i=0; i < datalist.size() ; i++  ){
                    Remoteinfo subRemote = (Remoteinfo) datalist.get(i);
                    if( subRemote.rid != 0 ){
                        loadRemoteInfo(subRemote.rid);
                        try {
                            mRemote.addRemote(did, codelib, protocolfile, cinterval);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Added even when id is 0 or no child was loaded, so the list always grows by exactly one.
        remotes.add(mRemote);
    }



    /**
     * Reads the first Remoteinfo row for rid, then the first Code row for its cid and the first
     * Protocol row for its protocol_id; each field is written only when its row is found,
     * otherwise it keeps its earlier value.
     */
    private void loadRemoteInfo( int rid ){
        // 从数据库查询这个遥控器记录
        List<Base> datalist = SqlHelper.readFromDb(Remoteinfo.class,"rid=?",new String[]{String.valueOf(rid)},null,null);
        if( datalist != null) {
            if (datalist.size() > 0) {
                int cid = ((Remoteinfo) datalist.get(0)).cid;
                did = ((Remoteinfo) datalist.get(0)).did;
                int protocol_id = ((Remoteinfo) datalist.get(0)).protocol_id;

                //设备类型 3 和 5 保留原有的发送间隔
                if( did != 3 && did != 5){
                    cinterval = ((Remoteinfo) datalist.get(0)).cinterval; //重复发送间隔
                }

                //根据 cid 读取遥控器编码信息
                List<Base> codes = SqlHelper.readFromDb(Code.class,"cid=?",new String[]{String.valueOf(cid)},null,null);
                if( codes != null)
                    if (codes.size() > 0) {
                        codelib = ((Code) codes.get(0)).alias;
                    }

                List<Base> protocols = SqlHelper.readFromDb(Protocol.class,"pid=?",new String[]{String.valueOf(protocol_id)},null,null);
                if( protocols != null)
                    if (protocols.size() > 0) {
                        protocolfile = ((Protocol) protocols.get(0)).name;
                    }

            }
        }
    }


    //添加遥控器
    private void loadUserRemote(int position) {
        MultiRemote mRemote = new MultiRemote();

        // rid refers either to a single Remoteinfo (rtype 0) or to a theme whose children carry it
        // as cgid.
        int relationid = ((Userremote) remoteList.get(position)).rid;
        int remotetype = ((Userremote) remoteList.get(position)).rtype;

        // A zero rid still produces an empty MultiRemote, keeping remotes aligned with remoteList.
        if (relationid != 0) {

            if( remotetype == 0 )	{
                //从数据库中取出一个编码库文件名、协议文件名
                loadRemoteInfo(relationid);

                // Because the fields persist across rows, this fallback only fires while no
                // earlier row has set codelib; later failed lookups reuse the previous row's
                // values instead.
                if( codelib == null ){ //数据库读取失败
                    //设定一些默认值
                    did = 1;
                    codelib = "remote_tv_231";  //备注名
                    protocolfile = "upd6121g";
                    cinterval = 50000; //重复发送间隔
                }

                try {
                    mRemote.addRemote(did, codelib, protocolfile, cinterval);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {  //主题,需要查询出每个子遥控器的 rid

                //读取数据库
                List<Base> datalist = SqlHelper.readFromDb(Remoteinfo.class,"cgid=?",new String[]{String.valueOf(relationid)},null, "cposition ASC");
                for(int i=0; i < datalist.size() ; i++  ){
                    Remoteinfo subRemote = (Remoteinfo) datalist.get(i);
                    if( subRemote.rid != 0 ){
                        loadRemoteInfo(subRemote.rid);
                        try {
                            mRemote.addRemote(did, codelib, protocolfile, cinterval);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        remotes.add(mRemote);
    }



    //返回已加载的遥控器对象数
    public int getRemoteCount(){
        return(remotes.size());
    }

    /**
     * Index follows load order; an out-of-range i throws IndexOutOfBoundsException from
     * ArrayList.get.
     */
    public MultiRemote getRemote(int i){
        return(remotes.get(i));
    }


    //释放所有遥控器对象
    public void release(){
        // Exceptions from each release are swallowed so one failing remote does not stop the
        // others from being released.
        for(int i=0; i < remotes.size()  ; i++  ) {
            MultiRemote mRemote = remotes.get(i);
            if( mRemote != null ){
                try {
                    mRemote.release();
                }catch(Exception e){}
            }
        }
        // After clearing, getRemoteCount returns 0 and getRemote throws for any index.
        remotes.clear();

    }


    @Override
    public String toString() {
        // The scratch fields shown here reflect the last lookup, not any particular remote in the
        // list.
        return "UserRemoteList{" +
                "cinterval=" + cinterval +
                ", codelib='" + codelib + '\'' +
                ", did=" + did +
                ", protocolfile='" + protocolfile + '\'' +
                ", remoteList=" + remoteList +
                ", remotes=" + remotes +
                '}';
    }
}
