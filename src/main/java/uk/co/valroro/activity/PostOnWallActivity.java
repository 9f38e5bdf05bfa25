/*
 * Runs the screen for writing a new wall post or editing an existing one. buildArguments packs the
 * extras and onCreate reads them back. onCreate injects services, reads those extras and reveals
 * the content with a circular animation from the caller's FAB point. It then wires the text
 * watcher, the media list, the settings dialog and the post buttons. Picked media return through
 * onActivityResult into mediaAdapter, and the add-media button turns off at five items. The post
 * button sends text, mentions, the link preview URL and attachments to createPost, while the
 * action button sends edited text to editPost; both end in showPostError or a result code and
 * exit.
 */
package uk.co.valroro.activity;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import rx.functions.Action1;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import com.crashlytics.android.Crashlytics;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import uk.co.valroro.api.request.PostRequestOptions;
import uk.co.valroro.api.service.ConfigurationServiceUncached;
import uk.co.valroro.application.DiscipleApplication;
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto;
import uk.co.valroro.giphy.GifSet;
import uk.co.valroro.model.Configuration;
import uk.co.valroro.model.User;
import uk.co.valroro.tomiarayomi1.R;

import uk.co.valroro.disciple.core.kernel.model.value.BasicError;
import app.posts.actions.PostService;
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post2;
import app.client.core.data.domain.service.posts.model.params.MediaAttachment;
import app.client.core.data.domain.service.posts.model.params.PostFilter;
import app.dialog.MediaPickerDialogFragment;
import app.dialog.PostSettingsDialog;
import app.events.posts.PostResultHandler;
import uk.co.valroro.image.AvatarLoader;
import app.input.InputPanel;
import app.input.InputPanelState;
import app.logging.AppLog;
import app.main.CircularRevealCloseListener;
import app.main.CircularRevealOpenListener;
import app.main.MainActivity;
import app.media.files.ContentUriResolver;
import app.mentions.MentionHelper;
import app.util.NetworkUtils;
import app.preview.ui.ImagePreviewAdapter;
import app.preview.ui.ImagePreviewItem;
import app.theme.ThemeManager;
import app.switchmap.MentionEditText;
import app.ui.LinkPreviewHelper;
import app.webview.SnackbarHelper;
import app.webview.actionbar.ActionBarConfig;
import app.ui.model.PostEventType;
import app.helpers.NavHelper;
import app.helpers.PermissionHelper;

/**
 * getActionButton, getUserRepository, localDataStorage, userHelper, liveStreamRepository and
 * subscribe are not declared here and come from the MainActivity chain.
 */
public class PostOnWallActivity extends MainActivity {

    /**
     * Extras keys for the screen point that the opening and closing circular reveals are centred
     * on. buildArguments writes them and onCreate reads them back.
     */
    private static final String KEY_FAB_X = "KEY_FAB_X";
    private static final String KEY_FAB_Y = "KEY_FAB_Y";
    /**
     * Byte limit for isUnderSizeLimit: 104857600 is 100 × 1024 × 1024, and a file must be strictly
     * smaller to pass.
     */
    private static final long MAX_MEDIA_FILE_SIZE = 104857600L;

    /**
     * Set by the text watcher and false only while the text is empty and no link preview exists.
     * The post button goes ahead when this is true or when media are attached.
     */
    public boolean canPost;

    public enum PostScreen {
        POST, COMMENT
    }

    public enum PostAction {
        CREATE, EDIT
    }

    /**
     * Read from the screenType and actionType extras and left null when the extras lack them.
     * onCreate uses the edit layout only when actionType is EDIT and screenType is POST.
     */
    public PostScreen screenType;
    public PostAction actionType;
    /**
     * Id of the post being edited, 0 unless the postId extra is present. editPost receives it as a
     * string, and it is sent back in refresh_post_id.
     */
    public long postId = 0L;

    /**
     * When true, onCreate replaces groupKey with a stored or default group, and setupPostSettings
     * no longer requires an artist user to show the settings button.
     */
    public boolean oneFeed = false;
    /**
     * Adapter holding the attached media previews. Its callback reruns updateAddMediaState, so the
     * add-media button follows the item count.
     */
    public ImagePreviewAdapter mediaAdapter = new ImagePreviewAdapter(new Function1<ImagePreviewItem, Unit>() {
        @Override
        public Unit invoke(ImagePreviewItem item) {
            updateAddMediaState();
            return null;
        }
    });
    /**
     * The same list instance goes to MentionHelper in attachMentionHandlers and is later read by
     * createPost and editPost. Replacing the list would cut that link.
     */
    public List<Long> mentionIds = new ArrayList<>();
    /**
     * Text from the postText extra, null when creating. onBackPressed compares the field text with
     * it to decide whether to confirm leaving, and the text watcher keeps the action button off
     * while the two match.
     */
    public String originalText = null;
    public Configuration configuration;
    public CircleProgressBar progressBar;

    public MentionHelper mentionHelper;

    public ImageView addMediaView;
    public View addGifButton;
    public View goLiveButton;
    public Button postButton;
    public View postSettingsButton;
    public MentionEditText postMessageText;
    public RecyclerView imageContainer;
    public ViewGroup bottomActionWrap;
    public RelativeLayout loader;
    public LinearLayout linkPreview;

    public String groupKey;
    public MediaPickerDialogFragment mediaDialog;
    public PostRequestOptions requestOptions;
    public PostSettingsDialog postSettingsDialog;
    public PostResultHandler.MediaKind mediaType;

    /**
     * Maximum text length, read from the theme under post_text in onCreate and passed to editPost.
     */
    public int postTextLimit;

    /**
     * Reveal centre in the content view's coordinates. (0, 0) turns off both animations, so
     * revealContent shows the content at once and exitWithReveal just finishes.
     */
    public int fabX;
    public int fabY;

    public PostService postRepository;
    public ConfigurationServiceUncached configService;
    public PostResultHandler postResultHandler;
    /**
     * isEnabled() is checked before posting or opening the GIF picker. When it returns false, a
     * no-network snackbar appears instead.
     */
    public NetworkUtils featureGate;

    public LinkPreviewHelper linkPreviewHelper;

    public NavHelper sessionHelper;

    public InputPanel inputPanel;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy before the activity uses it, so views inflated
        // here get its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds the default requestOptions for groupKey and mediaType, then decides whether to show
     * the settings button. The button is hidden when the user can neither announce, push nor
     * choose between walls, or when the user is not an artist and oneFeed is off. Otherwise the
     * dialog edits requestOptions through its listener. Example: a non-artist with two accessible
     * groups in oneFeed sees the button, but the same user without oneFeed does not.
     */
    public final void setupPostSettings() {

        // onActivityResult, the post button and the action button all read requestOptions, so it
        // has to exist before any of them run.
        requestOptions = new PostRequestOptions(groupKey, false, true, mediaType);

        final User user = getUserRepository().getUser();
        // Announcements need an artist on the POST screen. Pushing needs canPush on any screen
        // except COMMENT. More than one accessible group counts as several walls.
        final boolean canCreateAnnouncement = user.isArtist() && (screenType == PostScreen.POST);
        final boolean canPush = user.canPush() && (screenType != PostScreen.COMMENT);
        final boolean hasMultipleWalls = user.getAccessibleGroups().size() > 1;

        if ((!canCreateAnnouncement && !canPush && !hasMultipleWalls) || ((!user.isArtist() && !oneFeed))) {
            postSettingsButton.setVisibility(View.GONE);
        } else {
            postSettingsButton.setVisibility(View.VISIBLE);

            postSettingsDialog = PostSettingsDialog.newInstance(requestOptions, canPush, canCreateAnnouncement);
            postSettingsDialog.setListener(new PostSettingsDialog.OnOptionsChangedListener() {
                @Override
                public void onOptionsChanged(PostRequestOptions requestOptions) {
                    // Swaps in the whole options object, so later posts use the dialog's values.
                    PostOnWallActivity.this.requestOptions = requestOptions;
                }
            });

            postSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    postSettingsDialog.show(getFragmentManager(), PostSettingsDialog.class.getSimpleName());
                }
            });
        }
    }

    /**
     * Wires the action-bar button used for editing. It builds a PostFilter from the current text,
     * the subscriber-only flag and wall from requestOptions, and mentionIds, then calls editPost
     * with postId and the text limit.
     */
    public final void setupPostButtonClick() {
        getActionButton().setOnClickListener(view -> {

            PostFilter postFilter = new PostFilter(postMessageText.getText().toString(), requestOptions.isSubscriberOnly(), requestOptions.getWall(), mentionIds);
            // The request runs on the io scheduler, and the result is handled on the main thread,
            // where views may be touched.
            postRepository.editPost(String.valueOf(postId), postFilter, postTextLimit).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(either ->
            {
                // An error is shown and the screen stays; success sets the -7 result with
                // refresh_post_id and closes.
                either.fold((BasicError basicError) -> {
                    showPostError(basicError);
                    return null;
                }, (Post2 post2) -> {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("refresh_post_id", postId);
                    setResult(-7, returnIntent);
                    finish();
                    return null;
                });
            });

        });
    }

    /**
     * Keeps the dialog in mediaDialog because onActivityResult later reads its stored photo path
     * for camera and video picks, and onRequestPermissionsResult passes it to PermissionHelper.
     */
    public final void showMediaDialog() {
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mediaDialog = MediaPickerDialogFragment.newInstance();
        mediaDialog.show(ft, "media_dialog");
    }

    /**
     * Hooks mention handling onto the shared mentionIds list, and hashtags too only when the
     * configuration enables them. It runs at the end of onCreate, after mentionHelper is built.
     */
    public final void attachMentionHandlers() {
        mentionHelper.attachMentions(mentionIds, postId);
        if (configuration.getAreHashtagsEnabled())
            mentionHelper.attachHashtags(mentionIds, postId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the lower 16 bits carry the request code
        int code = requestCode & 0xffff;
        PostEventType type;

        // Results other than RESULT_OK are ignored, so a cancelled pick leaves the media list and
        // post button unchanged.
        if (resultCode == RESULT_OK) {
            try {
                AppLog.log(code);
                imageContainer.setVisibility(View.VISIBLE);
                // Maps the masked code back to a PostEventType. The GIF picker is started with
                // PICK_GIPHY.ordinal() as its request code.
                type = PostEventType.Companion.fromRequestCode(code);
                switch (type) {
                    // PICK_VIDEO and PICK_CAMERA read the file path the dialog stored, while the
                    // PICK_MEDIA cases use the URI in data. Only PICK_MEDIA_VIDEO sets mediaType,
                    // to Video.
                    case PICK_VIDEO: {
                        String path = mediaDialog.getPhotoPath();
                        mediaAdapter.add(new ImagePreviewItem.Video(getApplication(), path, "file://" + path));
                        break;
                    }
                    case PICK_MEDIA_VIDEO: {
                        mediaType = PostResultHandler.MediaKind.Video;
                        Uri originalUri = data.getData();
                        mediaAdapter.add(new ImagePreviewItem.Video(getApplication(), null, originalUri.toString()));
                        break;
                    }
                    case PICK_CAMERA: {
                        String path = mediaDialog.getPhotoPath();
                        mediaAdapter.add(new ImagePreviewItem.Image(getApplication(), "file://" + (path)));
                        break;
                    }
                    case PICK_MEDIA: {
                        Uri originalUri = data.getData();
                        mediaAdapter.add(new ImagePreviewItem.Image(getApplication(), originalUri.toString()));
                        break;
                    }

                    // GIF picks arrive as a GifSet extra. The preview keeps the GIF id, which the
                    // post button turns into an attachment, and the high-resolution URL.
                    case PICK_GIPHY: {
                        GifSet gif = data.getParcelableExtra("GIPHY_PARCELABLE");
                        mediaAdapter.add(new ImagePreviewItem.Gif(gif.getId(), gif.getHiRes().getUrl()));
                        break;
                    }
                }

                // After each handled pick, the add button state, the options' media type and the
                // post button are refreshed. mediaType keeps whatever an earlier pick set.
                updateAddMediaState();
                requestOptions.setMediaType(mediaType);
                postButton.setEnabled(true);

            } catch (Exception e) {
                // Any exception while handling the result is printed and sent to Crashlytics
                // rather than thrown, and the steps after the failing one are skipped.
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Back first closes the soft keyboard if it is open. Otherwise it asks for confirmation when
     * creating (originalText null, even with empty text) or when the text differs from the
     * original, and Yes leaves through exitWithReveal. An unchanged edit closes directly.
     */
    @Override
    public void onBackPressed() {
        AppLog.debug("XXX", "on back pressed " + inputPanel.isKeyboardOpen());
        if (inputPanel.isKeyboardOpen()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(postMessageText.getWindowToken(), 0);
            return;
        }
        if (originalText == null || !postMessageText.getText().toString().equals(originalText)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (originalText == null) {
                builder.setMessage(R.string.cancel_post_dialog_text);
            } else {
                builder.setTitle(R.string.cancel_post_edit_dialog_title);
                builder.setMessage(R.string.cancel_post_edit_dialog_text);
            }
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    exitWithReveal();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. Injection fills the services before they are used, ButterKnife binds
        // views before any setup reads them, and extras are read before revealContent uses fabX
        // and fabY and before the setup methods read screenType, groupKey and oneFeed.
        super.onCreate(savedInstanceState);

        DiscipleApplication.getAppComponent().inject(this);
        postTextLimit = ThemeManager.getInstance(this).getInt("post_text");
        setContentView(R.layout.popup_newpost);
        ButterKnife.bind(this);

        final ViewGroup container = (ViewGroup) findViewById(R.id.container);
        inputPanel = new InputPanel(container);
        inputPanel.setStateListener(new Function1<InputPanelState, Unit>() {
            @Override
            public Unit invoke(InputPanelState inputPanelState) {
                return null;
            }
        });

        // -1 is MATCH_PARENT for both width and height, so the window fills the screen.
        getWindow().setLayout(-1, -1);

        configuration = configService.getLatestConfiguration();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("postId")) {
                postId = extras.getLong("postId");
            }

            if (extras.containsKey("screenType")) {
                screenType = (PostScreen) extras.getSerializable("screenType");
            }

            if (extras.containsKey("actionType")) {
                actionType = (PostAction) extras.getSerializable("actionType");
            }

            if (extras.containsKey("groupKey")) {
                groupKey = extras.getString("groupKey");
            }

            if (extras.containsKey("postText")) {
                originalText = extras.getString("postText");
            }

            // Defaults to false when the key is absent. buildArguments always writes it.
            oneFeed = (extras.containsKey("oneFeed")) ? extras.getBoolean("oneFeed") : false;

            // getInt returns 0 for a missing key, which turns both reveal animations off.
            fabX = extras.getInt(KEY_FAB_X);
            fabY = extras.getInt(KEY_FAB_Y);
        }

        revealContent();

        User user = getUserRepository().getUser();

        // In oneFeed mode the stored last group key wins over the passed one. Failing that, the
        // first filtered accessible group is used, and with neither the passed key stays.
        if (oneFeed) {
            if (localDataStorage.getLastGroupKey() != null)
                groupKey = localDataStorage.getLastGroupKey();
            else if (user != null && user.getFilteredAccessibleGroups() != null && user.getFilteredAccessibleGroups().size() > 0)
                groupKey = user.getFilteredAccessibleGroups().get(0).getKey();
        }

        setupImageList();
        setupTextWatchers();
        setupMediaButton();
        setupPostButton();
        setupPostButtonClick();

        ImageView picture = (ImageView) findViewById(R.id.statusitem_postedbythumb);
        AvatarLoader.load(user.getImage(), picture, user.getId());
        setupPostSettings();
        setupGifButton();
        setupGoLiveButton();

        mentionHelper = new MentionHelper(this, container, getSupportFragmentManager(), postMessageText);

        // Editing hides the bottom media actions and fills in the original text. Setting it fires
        // the watcher, which leaves the action button off because the text still equals
        // originalText. Creating instead attaches link preview detection to the text field.
        if (actionType == PostAction.EDIT && screenType == PostScreen.POST) {
            bottomActionWrap.setVisibility(View.GONE);

            setupActionBar(ActionBarConfig.Companion.withTitle("Editing Post", true));
            postMessageText.setText(originalText);

        } else
        {
            setupActionBar(ActionBarConfig.Companion.withTitle("CREATE A POST!", false));
            linkPreviewHelper.attachPreviewView(linkPreview);
            linkPreviewHelper.attachTextView(postMessageText);
        }

        attachMentionHandlers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow finishes at once and skips the unsaved-changes dialog that onBackPressed
        // shows.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with linkPreviewHelper.resume() in onResume.
        linkPreviewHelper.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        new PermissionHelper().handleResult(mediaDialog, this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the error stream emits, the controls that the post button turned off are
        // turned back on, so the user can try again.
        subscribe(getErrorHandler().getErrors(),
                new Action1<Exception>() {
                    @Override
                    public void call(Exception e) {
                        applyControlsEnabled(true);
                    }
                }
        );
        linkPreviewHelper.resume();
    }

    /**
     * Returns the canonical URL of the current link preview, or null when there is none.
     * createPost sends it with the post.
     */
    public String getLinkPreviewUrl()
    {
        if (linkPreviewHelper.getPreview() != null)
        {
            return linkPreviewHelper.getPreview().getExternalLink().getCanonicalUrl();
        }
        return null;
    }

    /**
     * Closing counterpart of revealContent. Without a FAB point it simply finishes. Otherwise it
     * shrinks the content from its larger dimension down to radius 0 around that point and hands
     * the container to CircularRevealCloseListener. Posting to the view starts the animation after
     * pending layout.
     */
    public final void exitWithReveal() {
        postMessageText.clearFocus();
        if (fabX == 0 && fabY == 0) {
            finish();
            return;
        }

        final View container = findViewById(R.id.content);
        container.post( () -> {
            Animator anim = ViewAnimationUtils.createCircularReveal(container, fabX, fabY, Math.max(container.getWidth(), container.getHeight()), 0);
            anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            anim.addListener(new CircularRevealCloseListener(this, container));
            anim.start();
        });

    }

    public final boolean hasMediaItems() {
        return mediaAdapter.getItemCount() > 0;
    }

    /**
     * Fewer than five items leave the add button enabled with the theme's post_tint, and at five
     * or more it is disabled and greyed. Example: adding a fifth item makes getItemCount() 5,
     * which is not below 5, so the button turns off.
     */
    public void updateAddMediaState() {
        if (mediaAdapter.getItemCount() < 5) {
            addMediaView.setEnabled(true);
            addMediaView.setColorFilter(ThemeManager.getInstance(this).getInt("post_tint"));
        } else {
            addMediaView.setEnabled(false);
            addMediaView.setColorFilter(getResources().getColor(R.color.fixed_color_grey_80_opacity_50));
        }

    }

    /**
     * Opening reveal. Without a FAB point the content is just shown. Otherwise the radius grows
     * from 0 to the larger of width and height. The work is posted so the container has been
     * measured, and the container is made visible just before the animation starts.
     */
    public final void revealContent() {
        View container = findViewById(R.id.content);
        if (fabX == 0 && fabY == 0) {
            container.setVisibility(View.VISIBLE);
            return;
        }

        container.post( () -> {
            Animator anim = ViewAnimationUtils.createCircularReveal(container, fabX, fabY, 0, Math.max(container.getWidth(), container.getHeight()));

            anim.addListener(new CircularRevealOpenListener(this));
            anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

            container.setVisibility(View.VISIBLE);

            anim.start();
        });
    }

    /**
     * A click closes the mention list first, then opens the media picker dialog.
     */
    public final void setupMediaButton() {
        addMediaView.setVisibility(View.GONE);
        addMediaView.setVisibility(View.VISIBLE);
        addMediaView.setOnClickListener(new ClickDelegate(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mentionHelper.hide();
                showMediaDialog();
            }
        }));
    }

    /**
     * The GIF button shows only when the configuration allows GIF uploads. Its result comes back
     * to onActivityResult with the PICK_GIPHY ordinal as the request code.
     */
    public final void setupGifButton() {
        addGifButton.setVisibility(View.GONE);
        if (configuration.isGifUploadEnabled()) {
            addGifButton.setVisibility(View.VISIBLE);
            addGifButton.setOnClickListener(new ClickDelegate(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (featureGate.isEnabled()) {
                        mentionHelper.hide();
                        Intent intent = new Intent(PostOnWallActivity.this, GiphyActivity.class);
                        startActivityForResult(intent, PostEventType.PICK_GIPHY.ordinal());
                    } else {
                        new SnackbarHelper(PostOnWallActivity.this).showNoNetwork();
                    }
                }
            }));
        }
    }

    /**
     * The live button appears only for an artist who can stream, and a click hands off to
     * ArtistMainActivity's goLive with the inherited liveStreamRepository.
     */
    public final void setupGoLiveButton() {
        goLiveButton.setVisibility(View.GONE);
        if (userHelper.getArtist() != null && userHelper.getArtist().canStream()) {
            goLiveButton.setVisibility(View.VISIBLE);
            goLiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArtistMainActivity.Companion.goLive(PostOnWallActivity.this, PostOnWallActivity.this.liveStreamRepository);
                }
            });
        }
    }

    public final void setupImageList() {
        // A horizontal list, so previews scroll sideways.
        imageContainer.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        imageContainer.setAdapter(mediaAdapter);
    }

    /**
     * Create path. With the network check passing and either canPost or at least one attached
     * item, a click turns the controls off, converts each preview to an attachment, shows the
     * loader and calls createPost. Progress updates move progressBar, and the result goes to
     * showPostError or onPostSuccess. With neither text nor media, a click does nothing.
     */
    public final void setupPostButton() {
        postButton.setText(R.string.post_button);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (featureGate.isEnabled()) {
                    if (canPost || hasMediaItems()) {
                        applyControlsEnabled(false);
                        String text = PostOnWallActivity.this.postMessageText.getEditableText().toString();
                        List<MediaAttachment> attachments = new ArrayList<>();
                        // Each preview type maps to its own attachment: a GIF by its id, an image
                        // by its uuid and a loaded bitmap, and a video by its file path.
                        for (ImagePreviewItem item : mediaAdapter.getData()) {
                            if (item instanceof ImagePreviewItem.Gif) {
                                ImagePreviewItem.Gif g = (ImagePreviewItem.Gif) item;
                                attachments.add(MediaAttachment.Factory.fromGiphyId(g.getGiphyId()));
                            }
                            if (item instanceof ImagePreviewItem.Image) {
                                ImagePreviewItem.Image g = (ImagePreviewItem.Image) item;
                                attachments.add(MediaAttachment.Factory.fromImage(g.getUuid(), g.loadBitmap(PostOnWallActivity.this)));
                            }

                            if (item instanceof ImagePreviewItem.Video) {
                                ImagePreviewItem.Video g = (ImagePreviewItem.Video) item;
                                attachments.add(MediaAttachment.Factory.fromFile(new File(g.getPath())));
                            }
                        }
                        PostOnWallActivity.this.loader.setVisibility(View.VISIBLE);
                        // Assigned before createPost, because the progress lambda reads this
                        // field.
                        progressBar = findViewById(R.id.progress_bar);
                        postRepository.createPost(toRequestOptionsDto(requestOptions), text,
                                mentionIds, getLinkPreviewUrl(), attachments,
                                progress -> progressBar.setProgress(progress)
                        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                                either -> {
                                    either.fold((BasicError basicError) -> {
                                        showPostError(basicError);
                                        return null;
                                    }, (Post2 post2) -> {
                                        onPostSuccess(post2);
                                        return null;
                                    });
                                }
                        );
                    }
                } else {
                    new SnackbarHelper(PostOnWallActivity.this).showNoNetwork();
                }
            }
        });
    }

    /**
     * Focusing the text field asks for the soft keyboard. After each edit, canPost is false only
     * when the text is empty and there is no link preview. The action button is on only when
     * canPost holds and the text differs from originalText. Example: editing "hi" to "hi!" turns
     * it on, and deleting the "!" turns it off again.
     */
    public final void setupTextWatchers() {
        postMessageText.setOnFocusChangeListener((view, hasFocus) -> {

            if (hasFocus) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        });
        postMessageText.addTextChangedListener(new android.text.TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (postMessageText.getText().toString().equals("") && linkPreviewHelper.getPreview() == null) {
                    canPost = false;
                } else {
                    canPost = true;
                }
                getActionButton().setEnabled(!postMessageText.getText().toString().equals(originalText) && canPost);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Turns the action button, post button, add-media button and text field on or off together.
     * They go off while a post is sending and back on after an error.
     */
    public final void applyControlsEnabled(boolean enabled) {
        getActionButton().setEnabled(enabled);
        postButton.setEnabled(enabled);
        addMediaView.setEnabled(enabled);
        postMessageText.setEnabled(enabled);
    }

    /**
     * Packs the extras that onCreate reads. Null strings and enums are left out, and postId is
     * written only when it is not negative, so passing -1 leaves onCreate's default 0. The FAB
     * point and oneFeed are always written.
     */
    public static Bundle buildArguments(String groupKey, PostScreen screenType, PostAction actionType, long postId, String postText, boolean oneFeed, int fabX, int fabY) {
        Bundle result = new Bundle();
        if (groupKey != null) {
            result.putString("groupKey", groupKey);
        }
        if (screenType != null) {
            result.putSerializable("screenType", screenType);
        }
        if (actionType != null) {
            result.putSerializable("actionType", actionType);
        }
        if (postId >= 0) {
            result.putLong("postId", postId);
        }
        if (postText != null) {
            result.putString("postText", postText);
        }
        result.putInt(KEY_FAB_X, fabX);
        result.putInt(KEY_FAB_Y, fabY);
        result.putBoolean("oneFeed", oneFeed);
        return result;
    }

    /**
     * Maps each media kind to the DTO value of the same name. Null, and any kind not listed, give
     * null.
     */
    public final PostRequestOptionsDto.MediaType toMediaTypeDto(PostResultHandler.MediaKind mediaType) {
        if (mediaType == null) return null;
        switch (mediaType) {
            case None:
                return PostRequestOptionsDto.MediaType.None;
            case Meme:
                return PostRequestOptionsDto.MediaType.Meme;
            case Sticker:
                return PostRequestOptionsDto.MediaType.Sticker;
            case GIF:
                return PostRequestOptionsDto.MediaType.GIF;
            case Photo:
                return PostRequestOptionsDto.MediaType.Photo;
            case Video:
                return PostRequestOptionsDto.MediaType.Video;
            default:
                return null;
        }
    }


    public final PostRequestOptionsDto toRequestOptionsDto(PostRequestOptions postRequestOptions) {
        // Copies wall, subscriber-only, notify and the mapped media type into the DTO that
        // createPost sends.
        return new PostRequestOptionsDto(postRequestOptions.getWall(), postRequestOptions.isSubscriberOnly(), postRequestOptions.isNotify(), toMediaTypeDto(postRequestOptions.getMediaType()));
    }

    public void showPostError(BasicError error) {
        // HTTP 500 gets the server-error message and every other code the generic one. The loader
        // is hidden and the controls are re-enabled in both cases.
        if (error.getCode() == 500) {
            new SnackbarHelper(this).show(getString(R.string.server_error_try_again_later));
        } else {
            new SnackbarHelper(this).show(getString(R.string.error_posting));
        }

        loader.setVisibility(View.GONE);
        applyControlsEnabled(true);
    }

    /**
     * Picks one kind in a fixed order: the meme flag, then GIF, video, photo, else None. Example:
     * a post reporting both isGif and isPhoto resolves to GIF. onPostSuccess passes false, so Meme
     * never comes from there.
     */
    public PostResultHandler.MediaKind resolveMediaType(Post2 post, boolean isMeme) {
        PostResultHandler.MediaKind mediaType = PostResultHandler.MediaKind.None;
        if (isMeme) {
            mediaType = PostResultHandler.MediaKind.Meme;
        } else if (post.isGif()) {
            mediaType = PostResultHandler.MediaKind.GIF;
        } else if (post.isVideo()) {
            mediaType = PostResultHandler.MediaKind.Video;
        } else if (post.isPhoto()) {
            mediaType = PostResultHandler.MediaKind.Photo;
        }
        return mediaType;
    }

    /**
     * Sets result code -6 when the post carries a GIF, photo or video, and -5 otherwise. The
     * resolved kind goes to postResultHandler and is notified before the exit animation starts.
     */
    public void onPostSuccess(Post2 post) {
        boolean hasMedia = post.isGif() || post.isPhoto() || post.isVideo();
        if (hasMedia) {
            setResult(-6);
        } else {
            setResult(-5);
        }
        PostResultHandler.MediaKind mediaType = resolveMediaType(post, false);
        postResultHandler.setMediaKind(mediaType);
        postResultHandler.notifyResult();
        exitWithReveal();
    }

    /**
     * Logs the path, then passes only if the file exists and is under the size limit.
     */
    public static boolean isValidMediaPath(String path) {
        AppLog.log(path);
        return isUnderSizeLimit(new File(path));
    }

    public static boolean isUnderSizeLimit(File file) {
        return file.exists() && file.length() < MAX_MEDIA_FILE_SIZE;
    }

    /**
     * Turns a picked video URI into a file path. A media-document URI has its document id split at
     * ':' and the second part looked up as a video id in MediaStore's DATA column. Example: id
     * "video:42" queries _ID = "42", and no matching row gives null. Other URIs containing
     * "content" go to ContentUriResolver. Any remaining URI returns the path argument unchanged.
     */
    public static String resolveMediaPath(String path, String videoPath, Context context) {
        Uri videoUri = Uri.parse(videoPath);
        if (videoUri.toString().toLowerCase(Locale.getDefault()).contains("providers.media.document")) {
            String documentId = DocumentsContract.getDocumentId(videoUri);
            String id = documentId.split(":")[1];
            String[] column = {MediaStore.Video.Media.DATA};
            String sel = MediaStore.Video.Media._ID + "=?";

            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);

            int columnIndex = cursor.getColumnIndex(column[0]);
            String videoPathResult = null;
            if (cursor.moveToFirst()) {
                videoPathResult = cursor.getString(columnIndex);
            }
            // Closed after the single read, whether or not a row was found.
            cursor.close();
            path = videoPathResult;
        } else if (videoUri.toString().toLowerCase(Locale.getDefault()).contains("content")) {
            path = ContentUriResolver.resolve(context, videoUri);
        } else if (videoUri == null) {
            path = null;
        }
        return path;
    }

    /**
     * Wraps a click listener and forwards every click to it unchanged. The media and GIF buttons
     * use it.
     */
    public class ClickDelegate implements View.OnClickListener {
        public View.OnClickListener delegate;

        public ClickDelegate(View.OnClickListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onClick(View v) {
            delegate.onClick(v);
        }
    }
}
