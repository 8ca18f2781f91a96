/*
 * Shows one project's page: name, introduction, member count and icon. Members can edit these, and
 * the page lets a user join or quit the project. The project from the launching intent is drawn at
 * once, then replaced by the server copy when the engine's info result arrives on the event bus.
 * Joining, quitting, icon upload, saving and loading all post their results back as events, which
 * the onEventMainThread handlers turn into screen updates or Snackbars. The icon upload is a chain
 * of calls: picking an image in onActivityResult fills iconUri and projectIcon, and the two upload
 * handlers later read them.
 */
package com.galvivel.galvivel.view.module_project;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.b.a.ImageLoader;
import com.galvivel.galvivel.b.b.a.a.ImageUrlHelper;
import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.presenter.b.CommonPresenter;
import com.galvivel.galvivel.presenter.b.a.UploadEvents;
import com.galvivel.galvivel.presenter.g.b.ProjectMainEngine;
import com.galvivel.galvivel.presenter.g.c.ProjectEvents;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_select_image.SelectPictureActivity;

import io.rong.eventbus.EventBus;

public class ProjectMainActivity       extends VBaseActivity {

    /**
     * Sends the load, join, quit and update requests; their outcomes come back as ProjectEvents on
     * the shared bus.
     */
    ProjectMainEngine projectMainEngine;
    /**
     * Runs the icon upload and save steps; their outcomes come back as UploadEvents.
     */
    CommonPresenter commonPresenter;

    private TextView tv_project_main_name;
    private TextView tv_project_main_introduce;
    private ImageView iv_project_main_head;
    private Toolbar toolbar;
    /**
     * The inflated layout is kept so every Snackbar has a view to anchor to.
     */
    private View rootView;
    private TextView tv_project_main_delete;
    private ImageView iv_project_main_code;
    private ImageView iv_project_main_share;
    private TextView tv_project_main_member;

    /**
     * Starts as the intent's copy and is swapped for the server copy in the InfoResult handler.
     * The title and intro edits write into whichever object is current.
     */
    VProject project;
    /**
     * Fixed at creation: it picks the delete button label, decides whether edit listeners are
     * attached and chooses quit versus join.
     */
    boolean hasJoinProject;
    private EventBus eventBus;

    private static final int RESULT_CODE_HEAD = 1;
    public static final int DEL_PROJECT_RESULT_CODE = 2;
    /**
     * Set only when an image comes back from the picker, then read by the IconUploadResult
     * handler.
     */
    private Uri iconUri;
    private String projectIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        rootView = LayoutInflater.from( this ).inflate( R.layout.activity_project_main, null );
        setContentView( rootView );
        eventBus = EventBus.getDefault();
        // Registration comes before the engines are built and loadProject is called, so no result
        // event posted by them can arrive unheard.
        eventBus.register( this );
        projectMainEngine = new ProjectMainEngine( this, eventBus );
        commonPresenter = new CommonPresenter( this, eventBus );
        // The "PROJECT" extra must be present: its icon is read a few lines below with no null
        // check.
        project = (VProject) getIntent().getSerializableExtra( "PROJECT" );
        hasJoinProject = getIntent().getBooleanExtra( "HASJOINPROJECT", false );
        toolbar = (Toolbar) findViewById( R.id.custom_title );
        tv_project_main_name = (TextView) findViewById( R.id.tv_project_main_name );
        tv_project_main_introduce = (TextView) findViewById( R.id.tv_project_main_introduce );
        iv_project_main_head = (ImageView) findViewById( R.id.iv_project_main_head );
        iv_project_main_code = (ImageView) findViewById( R.id.iv_project_main_code );
        iv_project_main_share = (ImageView) findViewById( R.id.iv_project_main_share );
        tv_project_main_member = (TextView) findViewById( R.id.tv_project_main_member );
        toolbar.setNavigationIcon( R.mipmap.back );
        toolbar.setTitle( "项目主页" );

        // An empty or missing icon name falls back to the bundled default image instead of
        // building a URL.
        if ( project.getIcon() != null && ! project.getIcon().equals( "" ) ) {
            ImageLoader.load( this, ImageUrlHelper.getUrl( project.getIcon(), false ), iv_project_main_head );
        } else {
            iv_project_main_head.setImageResource( R.drawable.default_group_head_pic );
        }

        tv_project_main_delete = (TextView) findViewById( R.id.tv_project_main_delete );

        if ( hasJoinProject ) {
            tv_project_main_delete.setText( "退出项目" );
        } else {
            tv_project_main_delete.setText( "加入项目" );
        }

        // The page is refreshed from the server even though the intent already carried a project.
        // The answer arrives as InfoResult.
        projectMainEngine.loadProject( String.valueOf( project.getId() ) );

        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters to match the register call in onCreate, so events are no longer delivered to
        // this activity once it is destroyed.
        eventBus.unregister( this );
    }

    public void onEventMainThread(UploadEvents.IconUploadResult iconUploadResult) {
        // Step two of the icon chain. The uploaded data is handed on with the local uri and the
        // generated name. On failure the view goes back to the stored icon, replacing the local
        // preview.
        if ( iconUploadResult.isSuccess() ) {
            commonPresenter.saveIcon( iconUploadResult.getData(), iconUri, projectIcon );
        } else {
            ImageLoader.load( this, ImageUrlHelper.getUrl( project.getIcon(), false ), iv_project_main_head );
            Snackbar.make( rootView, "上传头像失败", Snackbar.LENGTH_SHORT ).show();
        }
    }

    public void onEventMainThread(UploadEvents.SaveResult saveResult) {
        if ( saveResult.isSuccess() ) {
            // Step three: a changed icon is saved against this project under the generated name
            // with type "P". Otherwise the result's own handleUnchanged runs. A failed result
            // whose icon-changed flag is set leaves the screen unchanged.
            if ( saveResult.isIconChanged() ) {
                commonPresenter.saveIcon( String.valueOf( project.getId() ), projectIcon, "P" );
            } else {
                saveResult.handleUnchanged();
            }
        } else {
            if ( ! saveResult.isIconChanged() ) {
                Snackbar.make( rootView, "上传头像失败", Snackbar.LENGTH_SHORT ).show();
                ImageLoader.load( this, ImageUrlHelper.getUrl( project.getIcon(), false ), iv_project_main_head );
            }
        }
    }

    public void onEventMainThread(ProjectEvents.QuitResult quitResult) {
        if ( quitResult.isSuccess() ) {
            // Joining and quitting both send DEL_PROJECT_RESULT_CODE with an empty intent, so the
            // caller gets the same code for either and no payload.
            setResult( DEL_PROJECT_RESULT_CODE, new Intent() );
            finish();
        } else {
            Snackbar.make( rootView, "退出项目失败", Snackbar.LENGTH_SHORT ).show();
        }
    }

    public void onEventMainThread(ProjectEvents.JoinResult joinResult) {
        if ( joinResult.isSuccess() ) {
            setResult( DEL_PROJECT_RESULT_CODE, new Intent() );
            finish();
        } else {
            Snackbar.make( rootView, "加入项目失败", Snackbar.LENGTH_SHORT ).show();
        }
    }

    public void onEventMainThread(ProjectEvents.DeleteResult deleteResult) {
        if ( deleteResult.isSuccess() ) {
            // Deletion closes the page without setting a result. On failure the message carried by
            // the event is shown as is.
            finish();
        } else {
            Snackbar.make( rootView, deleteResult.getMessage(), Snackbar.LENGTH_SHORT ).show();
        }
    }

    public void onEventMainThread(ProjectEvents.InfoResult infoResult) {
        if ( infoResult.isSuccess() ) {
            // Replaces the whole project object, so later edits and the back-button update use the
            // server's values.
            project = infoResult.getData();
            if ( project.getTitle() != null && ! project.getTitle().equals( "" ) ) {
                tv_project_main_name.setText( project.getTitle() );
            } else {
                tv_project_main_name.setText( "未设置" );
            }
            // The join count plus a unit suffix. For example, 5 becomes "5人".
            tv_project_main_member.setText( String.valueOf( project.getJoinCount() ) + "人" );

            if ( project.getIntro() != null && ! project.getIntro().equals( "" ) ) {
                tv_project_main_introduce.setText( project.getIntro() );
            } else {
                tv_project_main_introduce.setText( "未设置" );
            }

            if ( project.getIcon() != null && ! project.getIcon().equals( "" ) ) {
                ImageLoader.load( this, ImageUrlHelper.getUrl( project.getIcon(), false ), iv_project_main_head );
            } else {
                iv_project_main_head.setImageResource( R.drawable.default_group_head_pic );
            }
        } else {
            Snackbar.make( rootView, "获取项目资料失败", Snackbar.LENGTH_SHORT ).show();
        }
    }

    private void initListener() {
        // Only members get edit, icon, QR-code and share actions. For others, the QR and share
        // icons are hidden but still take up layout space.
        if ( hasJoinProject ) {
            tv_project_main_name.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The "RESULT_CODE" extra tells the editor which code to return: 2 for the
                    // name, 3 for the intro. onActivityResult branches on the result code, not the
                    // request code.
                    bundle.putInt( "RESULT_CODE", 2 );
                    bundle.putString( "DATA", project.getTitle() );
                    startActivityForResult( ProjectMainActivity.this, EditProjectMetaActivity.class, bundle, 2 );
                }
            } );

            tv_project_main_introduce.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt( "RESULT_CODE", 3 );
                    bundle.putString( "DATA", project.getIntro() );
                    startActivityForResult( ProjectMainActivity.this, EditProjectMetaActivity.class, bundle, 3 );
                }
            } );

            iv_project_main_head.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The picker receives RESULT_CODE_HEAD under a lowercase key and must return
                    // it as its result code so the new icon is handled.
                    bundle.putInt( "result_code", RESULT_CODE_HEAD );
                    startActivityForResult( ProjectMainActivity.this, SelectPictureActivity.class, bundle, RESULT_CODE_HEAD );
                }
            } );

            iv_project_main_code.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString( "SHOWURI", project.getQrCode() );
                    startActivity( ProjectMainActivity.this, ShowQRCodeActivity.class, bundle );
                }
            } );

            iv_project_main_share.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString( "SHOWURI", "http://www.app-home.example" );
                    startActivity( ProjectMainActivity.this, ShowWebActivity.class, bundle );
                }
            } );
        } else {
            iv_project_main_code.setVisibility( View.INVISIBLE );
            iv_project_main_share.setVisibility( View.INVISIBLE );
        }

        tv_project_main_delete.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quitting asks for confirmation first, while joining is sent at once. Either way
                // the page only closes when the matching result event comes back.
                if ( hasJoinProject ) {
                    showAlertDialog( "提示", "是否退出该项目？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            projectMainEngine.quitProject( String.valueOf( project.getId() ) );
                        }
                    }, getString( R.string.label_ok ), null, getString( R.string.label_cancel ) );
                } else {
                    projectMainEngine.joinProject( String.valueOf( project.getId() ) );
                }
            }
        } );

        toolbar.setNavigationOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaving is blocked while the current title is empty. Members also push the
                // current title and intro to the server before finishing, without waiting for the
                // outcome.
                if ( project.getTitle() == null || project.getTitle().equals( "" ) ) {
                    showToast( "项目名称不能为空" );
                } else {
                    if ( hasJoinProject ) {
                        projectMainEngine.updateProject( String.valueOf( project.getId() ), project.getTitle(), project.getIntro() );
                    }
                    finish();
                }
            }
        } );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        // A null intent, as when the child was cancelled without data, leaves everything
        // untouched.
        if ( data != null ) {
            if ( resultCode == RESULT_CODE_HEAD ) {
                // The generated name is the current milliseconds, then "P", then the project id.
                // For example, time 123 and id 42 give "123P42".
                projectIcon = System.currentTimeMillis() + "P" + project.getId();
                // The picker's "resultUri" extra is turned back into a Uri through its string
                // form. The image is then shown locally before any upload result arrives.
                iconUri = Uri.parse( data.getParcelableExtra( "resultUri" ).toString() );
                commonPresenter.prepareIconUpload();
                ImageLoader.load( this, iconUri, iv_project_main_head );
            } else if ( resultCode == 2 ) {
                // The edited title is written into the project object and the label. It reaches
                // the server only through the back-button update.
                project.setTitle( data.getStringExtra( "PROJECT_META" ) );
                tv_project_main_name.setText( project.getTitle() );
            } else if ( resultCode == 3 ) {
                project.setIntro( data.getStringExtra( "PROJECT_META" ) );
                tv_project_main_introduce.setText( project.getIntro() );
            }
        }
    }

}
