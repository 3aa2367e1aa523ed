/*
 * Full-screen canvas that plays one media file from the viewer's list through a Player. It sizes
 * and centres the video and handles keys for overlays, scaling toggles, panning, marking and
 * leaving. Playback starts on the first paint; the first start reuses the player already held in
 * player, and later starts create a new one through createPlayer. Any failure while starting hands
 * the entry back to the viewer. Key events go through MultiME's global handlers, and this screen's
 * own handling lives in __keyPressed. The screen shares overlayLevel, autoScale, upscale and
 * showThumbnail with SettingsForm.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

// 播放器画布
public final class VideoPlayerScreen extends KeyHandlingCanvas implements PublicKeys{
    /**
     * Supplies the text renderer and mark icon, and is the screen returned to on the back keys.
     */
    public AppModel appModel=null;                      // 主画面（用于返回）
    /**
     * Provides entries and index for the current item and receives control after failures and
     * UP/DOWN.
     */
    public ImageViewer viewer=null;                     // 查看器（用于返回/切换）

    /**
     * Set by the first paint so startVideo is called from paint only once.
     */
    public boolean initialized=false;                     // 是否已初始化
    public int screenWidth=0;                             // 画布宽度
    public int screenHeight=0;                            // 画布高度

    // 播放器引擎
    public Player player=null;                            // 媒体播放器
    public VideoControl videoControl=null;                // 视频显示控制器
    public String mediaPath;                              // 当前播放的媒体路径
    /**
     * While true, startVideo uses the existing player instead of calling createPlayer.
     */
    public boolean firstRun=true;                         // 是否是第一次打开视频

    /**
     * Holds the size after any scaling; the pan bounds compare it with the screen size.
     */
    public int videoWidth=0;                              // 实际视频显示宽度
    public int videoHeight=0;                             // 实际视频显示高度
    public int centerX=0;                              // 画布中心 X
    public int centerY=0;                              // 画布中心 Y
    /**
     * Subtracted from the centred position, so a positive panX shifts the video left and reveals
     * its right side.
     */
    public int panX=0;                              // X方向偏移
    public int panY=0;                              // Y方向偏移

    static{
        MultiME.classLoaded("g");
    }

    /**
     * The path is stored lowercased, so createPlayer's URL is built from the lowercase form.
     */
    public VideoPlayerScreen(AppModel appModel,ImageViewer viewer,String mediaPath){
        this.appModel=appModel;
        this.viewer=viewer;
        this.mediaPath=mediaPath.toLowerCase();           // 强制媒体路径转小写
        setFullScreenMode(true);                      // 播放时全屏
    }

    public final void update(){
        releasePlayer();                              // 离开播放器时释放资源
    }

    /**
     * initialized is set before startVideo, so the repaint startVideo forces does not start
     * playback a second time.
     */
    public final void paint(Graphics g){
        if(!initialized){                             // 首次 paint → 启动播放
            initialized=true;
            screenWidth=getWidth();
            screenHeight=getHeight();
            centerX=screenWidth/2;
            centerY=screenHeight/2;
            startVideo();                             // 启动视频播放
        }
        g.setColor(0x00FFFFFF);
        g.fillRect(0,0,screenWidth,screenHeight);

        // Level 1 draws the file name; level 2 also draws the size in whole KB, for example 1500
        // bytes giving 1.
        if(SettingsForm.overlayLevel>0){
            String fileName=Dialogs.displayName(Dialogs.entryName(viewer.entries,viewer.index));
            g.setColor(0xFFFFFF);
            g.fillRect(0,0,appModel.textRenderer.stringWidth(fileName),appModel.textRenderer.lineHeight);
            appModel.textRenderer.drawString(g,fileName,0,0,0,0);
        }
        if(SettingsForm.overlayLevel>1){
            String sizeStr=viewer.dataSize/1024+" "+Strings.sizeUnit;
            g.setColor(0xFFFFFF);
            g.fillRect(0,appModel.textRenderer.lineHeight,appModel.textRenderer.stringWidth(sizeStr),appModel.textRenderer.lineHeight);
            appModel.textRenderer.drawString(g,sizeStr,0,appModel.textRenderer.lineHeight,0,0);
        }
        // 视频模式下也显示“已标记”图标
        MediaItem current=(MediaItem)viewer.entries.elementAt(viewer.index);
        // The mark icon is drawn only when an icon image exists, aligned to the top-right corner.
        if(current.marked&&appModel.markIcon!=null){
            g.drawImage(appModel.markIcon,screenWidth-appModel.markIcon.getWidth(),0,Graphics.TOP|Graphics.LEFT);
        }
    }

    /**
     * Any previous player is closed first; on a failed create or realize the partial player is
     * closed and false is returned.
     */
    public final boolean createPlayer(){
        releasePlayer();                              // 先释放旧播放器
        try{
            player=Manager.createPlayer("file://"+mediaPath.toLowerCase());
            player.realize();
            return true;
        }catch(Exception ex){
            try{if(player!=null)player.close();}catch(Exception ignored){}
            return false;
        }
    }

    /**
     * Resets panning, paints once synchronously, selects the player, then sizes and positions the
     * video before starting it.
     */
    private void startVideo(){
        panX=0;
        panY=0;                  // 每次播放重置偏移
        try{
            repaint();
            serviceRepaints();

            if(!firstRun){
                // 第2次及以后：重新创建播放器
                boolean ok = createPlayer();
                // A failed create becomes a MediaException so it takes the same fallback path as
                // other errors.
                if (!ok) throw new MediaException();
            }else{
                firstRun=false;                       // 第一次直接使用已设置好的 player
            }

            videoControl=(VideoControl)player.getControl("VideoControl");
            if(videoControl!=null){
                int vw = videoControl.getSourceWidth();
                int vh = videoControl.getSourceHeight();

                // autoScale shrinks video larger than the screen, and upscale enlarges video
                // smaller in both directions. Either way it fits to width, then to height if too
                // tall, keeping the aspect ratio: 640x480 on 240x320 gives 240x180, and 480x1280
                // gives 120x320.
                if((SettingsForm.autoScale && (vw > screenWidth || vh > screenHeight)) ||
                               (SettingsForm.upscale && vw < screenWidth && vh < screenHeight)){
                    int newH = screenWidth * vh / vw;
                    int newW = screenWidth;
                    if(newH > screenHeight){
                        newW = screenHeight * vw / vh;
                        newH = screenHeight;
                    }
                    vw = newW;
                    vh = newH;
                }

                videoWidth=vw;
                videoHeight=vh;

                // Video is drawn directly on this canvas at the computed size, centred, since panX
                // and panY are zero here.
                videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,this);
                videoControl.setDisplayFullScreen(false);
                videoControl.setDisplaySize(vw,vh);
                videoControl.setDisplayLocation((screenWidth- vw)/2 - panX, (screenHeight- vh)/2 - panY);
                videoControl.setVisible(true);
            }
            player.start();
        }catch(Exception | Error ex){
            // Any Exception or Error reopens the same entry in the viewer, marks its overlay
            // pending, and makes the viewer current.
            viewer.openEntry(viewer.index, false);
            viewer.overlayPending=true;
            viewer.repaint();
            FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(viewer);
        }
    }

    /**
     * Does nothing when no player is held; otherwise it closes the player, drops both references
     * and requests garbage collection.
     */
    private void releasePlayer(){
        if(player!=null){
            try{player.close();}catch(Exception ex){}
            videoControl=null;
            player=null;
            System.gc();
        }
    }

    /**
     * The key is passed to MultiME instead of being handled here.
     */
    public void keyPressed(int keyCode){
        MultiME.globalKeyPressed(this,keyCode);
    }

    public static void staticClinitSuperClone(){
        MultiME.classLoaded("g");
    }

    /**
     * Tests run in order and the first match wins, so SOFT2 always takes the return branch and
     * only SOFT3 opens the options list.
     */
    public void __keyPressed(int keyCode){
        int gameAction = Dialogs.mapGameAction(getGameAction(keyCode));
        int keyID = Dialogs.mapKeyCode(keyCode);

        String keyMeaning = Dialogs.normalizeKeyName(Dialogs.keyName(this,keyID));
        if(keyMeaning.equals("SOFT1") || keyMeaning.equals("SOFT2") || keyMeaning.equals("BACK")){   // 返回
            // The player is released before switching, and the current file is selected in
            // appModel.
            update();
            appModel.selectFile(Dialogs.entryName(viewer.entries,viewer.index));
            FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(appModel);
        }else if(keyMeaning.equals("SOFT2") || keyMeaning.equals("SOFT3")){                    // 列表
            OptionsList optionsList=new OptionsList(this);
            FakeDisplay.getDisplay(MiniCommander.instance).setCurrent(optionsList);
        }else if(keyID==KEY_NUM1){                            // 切换信息显示级别 1
            // Cycles 0, 1, 2, then back to 0.
            SettingsForm.overlayLevel++;
            if(SettingsForm.overlayLevel>2)SettingsForm.overlayLevel=0;
            repaint();
        }else if(keyID==KEY_NUM3){                            // 切换缩放模式（autoScale）3
            try{
                // Toggles the setting, then closes the player and restarts, which creates a new
                // player because firstRun is already false.
                SettingsForm.autoScale=!SettingsForm.autoScale;
                player.stop();
                player.close();
                player=null;
                startVideo();
            }catch(Exception ex){Dialogs.showError(Strings.errorTitle,ex.toString(),this);}
        }else if(keyID==KEY_NUM9){                            // 切换“轻微放大”（upscale）9
            try{
                SettingsForm.upscale=!SettingsForm.upscale;
                player.stop();
                player.close();
                player=null;
                startVideo();
            }catch(Exception ex){
                 Dialogs.showError(Strings.errorTitle,ex.toString(),this);
            }
        }else if(keyID==KEY_NUM0){                            // 添加/移除标记
            MediaItem item=(MediaItem)viewer.entries.elementAt(viewer.index);
            item.marked=!item.marked;
            repaint();
        }else if(keyID==KEY_NUM6){
            // Moves a quarter screen per press and clamps so the right edge stays on screen:
            // 480-wide video on a 240-wide screen pans 60, then 120, then stays at 120.
            if(videoWidth>screenWidth){
                panX += screenWidth/4;
                if(centerX - videoWidth/2 - panX + videoWidth < screenWidth) panX = centerX - videoWidth/2 + videoWidth - screenWidth;
                videoControl.setDisplayLocation((screenWidth- videoWidth)/2 - panX, (screenHeight- videoHeight)/2 - panY);
            }
        }else if(keyID==KEY_NUM4){
            if(videoWidth>screenWidth){
                panX -= screenWidth/4;
                // Clamps so the left edge never moves right of 0; with the same sizes panX bottoms
                // out at -120.
                if(centerX - videoWidth/2 - panX > 0) panX = centerX - videoWidth/2;
                videoControl.setDisplayLocation((screenWidth- videoWidth)/2 - panX, (screenHeight- videoHeight)/2 - panY);
            }
        }else if(keyID==KEY_NUM2){
            if(videoHeight>screenHeight){
                panY -= screenHeight/4;
                // Vertical counterpart of key 4, with the top edge held at or above 0.
                if(centerY - videoHeight/2 - panY > 0) panY = centerY - videoHeight/2;
                videoControl.setDisplayLocation((screenWidth- videoWidth)/2 - panX, (screenHeight- videoHeight)/2 - panY);
            }
        }else if(keyID==KEY_NUM8){
            if(videoHeight>screenHeight){
                panY += screenHeight/4;
                // Vertical counterpart of key 6, with the bottom edge held at or below the screen
                // height.
                if(centerY - videoHeight/2 - panY + videoHeight < screenHeight) panY = centerY - videoHeight/2 + videoHeight - screenHeight;
                videoControl.setDisplayLocation((screenWidth- videoWidth)/2 - panX, (screenHeight- videoHeight)/2 - panY);
            }
        }else if(keyID==KEY_NUM5){ // 重置偏移到居中
            panX = 0; panY = 0;
            videoControl.setDisplayLocation((screenWidth- videoWidth)/2 - panX, (screenHeight- videoHeight)/2 - panY);
        }else if(keyID==KEY_NUM7){
            // Only flips the shared setting; it is stored only when SettingsForm saves.
            SettingsForm.showThumbnail=!SettingsForm.showThumbnail;
        }else if(keyID==KEY_POUND){

        }else if(keyID==KEY_STAR){

        }else if(gameAction==RIGHT){

        }else if(gameAction==LEFT){

        }else if(gameAction==UP || gameAction==DOWN){     // 停止播放并交给查看器处理
            // The player is stopped and dropped before the viewer handles the same key code.
            try{player.stop();player.close();}catch(Exception ignored){}
            player=null;
            viewer.__keyPressed(keyCode);
        }
    }

    public void keyRepeated(int keyCode){
        MultiME.globalKeyRepeated(this,keyCode);
    }

    /**
     * Repeats get only the superclass handling, so holding a key does not keep panning.
     */
    public void __keyRepeated(int keyCode){
        super.__keyRepeated(keyCode);
    }

    public void keyReleased(int keyCode){
        MultiME.globalKeyReleased(this,keyCode);
    }

    public void __keyReleased(int keyCode){
        super.__keyReleased(keyCode);
    }

    /**
     * This class has no static state to clear.
     */
    public static void staticSuperCleaningRoutine(){}
}
