/*
 * Feeds a RecyclerView of video cards from one of two lists: the product videos when that list has
 * items, otherwise the welcome videos. Each bind sets the card's margins from its position, loads
 * a thumbnail with Glide from a URL built from ApiClient.BASE_URL, a stored folder preference and
 * the item's thumb name, and attaches a play-icon listener. On a tap with a connection, the
 * listener turns the item's link and type into extras for SessionStreamWebActivity, or hands links
 * of any other stated type to the system viewer. Product taps on exhibitor or sponsor pages are
 * logged first. The requestOptions and logSent fields are shared across binds and taps and
 * overwritten each time.
 */
package com.torritra.agenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.torritra.activity.SessionStreamWebActivity;
import com.torritra.api.ApiClient;
import com.torritra.helper.ActivityLogHelper;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.NetworkUtil;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.offline.ProductVideo;
import com.torritra.models.statecall.offline.WelcomeVideo;
import com.torritra.preview.R;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {


    /**
     * The context serves Glide, the connectivity check, drawables and the system-viewer launch,
     * while the activity serves dimensions, the stream activity launch and the snackbar anchor.
     */
    private Context context;
    private Activity activity;

    /**
     * The product list wins whenever it is non-null and non-empty; the welcome list is only read
     * otherwise, both for the count and in binding.
     */
    private List<ProductVideo> productVideos;
    private List<WelcomeVideo> welcomeVideos;
    /**
     * Rebuilt in each bind before any Glide load, so each load uses the placeholder of the branch
     * that built it: exhibitor_placeholder for products, default_bg_feed for welcome items.
     */
    private RequestOptions requestOptions = new RequestOptions();
    private GeneralHelper generalHelper;
    /**
     * Compared without case against "exhibitor" and "sponsor" to pick the thumbnail folder and the
     * log page name; any other value gets neither.
     */
    private String pageType = "";
    /**
     * Sent as the logged item id; concatenating it with "" turns a null id into the text "null".
     */
    private String id = "";
    private ActivityLogHelper activityLogHelper;
    /**
     * Holds only the result of the most recent log attempt; a false result triggers the fallback
     * logging through GeneralHelper.
     */
    private boolean logSent = false;
    /**
     * When a product has no thumb, or the page is neither exhibitor nor sponsor, this image is
     * loaded and blurred as its thumbnail; a null or empty value leaves the placeholder instead.
     */
    private String imageUrl = "";



    /**
     * Either list may be null, since getItemCount and onBindViewHolder test for null before
     * reading them.
     */
    public VideoAdapter(Activity activity,Context context, List<ProductVideo> productVideos, List<WelcomeVideo> welcomeVideos, String pageType,String id,String imageUrl) {
        this.activity = activity;
        this.context = context;
        this.productVideos = productVideos;
        this.welcomeVideos = welcomeVideos;
        this.pageType = pageType;
        this.id = id;
        this.imageUrl = imageUrl;
        // GeneralHelper is built from the given context and serves preferences, blurring, link
        // parsing, fallback logging and snackbars.
        generalHelper = new GeneralHelper(context);
        activityLogHelper = ActivityLogHelper.getInstance(context);
        generalHelper.getPreference(Utility.PRIMARY_COLOR);
        generalHelper.getPreference(Utility.KEY_SECONDARY_COLOR);

    }



    @Override
    public int getItemCount() {
        // Example: 3 products and 5 welcome videos give 3; an empty product list with 5 welcome
        // videos gives 5; both null gives 0.
        if (productVideos != null && productVideos.size() > 0)
            return productVideos.size();
        else
            return welcomeVideos != null && welcomeVideos.size() > 0 ? welcomeVideos.size() : 0;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only view types 0 and 1 are handled: 0 inflates the video card, 1 the loader layout
        // holding just a progress bar. The adapter does not override getItemViewType, so
        // RecyclerView's default type 0 is what arrives here.
        VideoViewHolder videoViewHolder = null;
        switch (viewType) {
            case 0:
                // Inflated without a parent, so the layout params written on the layout's root in
                // XML are not applied.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_layout_exhibitor_video, null);
                videoViewHolder = new VideoViewHolder(view, 0);
                break;

            case 1:
                View views = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_horizontal_item_loader, parent, false);
                videoViewHolder = new VideoViewHolder(views, 1);
                break;
        }
        return videoViewHolder;
    }


    /**
     * Chooses the product or welcome branch for the position, then sets margins, thumbnail and
     * click listener. The margins computed first are kept only for product items and for the
     * null-item fallback, because the welcome branch replaces them.
     */
    @Override
    public void onBindViewHolder(@NonNull final VideoViewHolder holder, final int position) {

        // Outer items get the wider margin on their outside edge
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example with three items: position 0 gets 12|6, position 1 gets 6|6, position 2 gets
        // 6|12; a single item gets 12|12. The _12dp and _6dp dimensions are read as pixel sizes
        // and truncated to int.
        if(getItemCount() != 1) {
            if (position == 0) {
                layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen._12dp), 0, (int) activity.getResources().getDimension(R.dimen._6dp), 0);
            } else {
                if (position == getItemCount() - 1){
                    layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen._6dp), 0, (int) activity.getResources().getDimension(R.dimen._12dp), 0);
                }else{
                    layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen._6dp), 0, (int) activity.getResources().getDimension(R.dimen._6dp), 0);
                }
            }
        }else{
            layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen._12dp), 0, (int) activity.getResources().getDimension(R.dimen._12dp), 0);
        }
        // Taken only when the product list is non-empty and its item at this position is non-null.
        if(productVideos != null && !productVideos.isEmpty() && productVideos.get(position) != null) {
            requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.exhibitor_placeholder);
            requestOptions.error(R.drawable.exhibitor_placeholder);
            requestOptions.priority(Priority.HIGH);
            requestOptions.centerCrop();

            // Null or empty captions show as blank text, so a recycled card never keeps an earlier
            // caption.
            holder.description.setText(productVideos.get(position) != null && productVideos.get(position).getCaption() != null && !productVideos.get(position).getCaption().isEmpty() ? productVideos.get(position).getCaption() : "");

            // Example: folder preference "f1" and thumb "a.jpg" give BASE_URL +
            // "exhibitor/thumbForVideos/f1/a.jpg"; the sponsor path differs only in its "sponsor"
            // prefix and still reads the EXHIBITOR_FOLDER preference.
            if(pageType.equalsIgnoreCase("exhibitor") && productVideos.get(position).getThumb()!=null && !productVideos.get(position).getThumb().isEmpty()) {
                Glide.with(context).load(ApiClient.BASE_URL + "exhibitor/thumbForVideos/" + generalHelper.getPreference(Utility.EXHIBITOR_FOLDER) + "/" + productVideos.get(position).getThumb())
                        .apply(requestOptions).into(holder.thumbnail);
            }
            else if(pageType.equalsIgnoreCase("sponsor") && productVideos.get(position).getThumb()!=null && !productVideos.get(position).getThumb().isEmpty()){
                Glide.with(context).load(ApiClient.BASE_URL + "sponsor/thumbForVideos/" + generalHelper.getPreference(Utility.EXHIBITOR_FOLDER) + "/" + productVideos.get(position).getThumb())
                        .apply(requestOptions).into(holder.thumbnail);
            }
            else if(imageUrl != null && !imageUrl.isEmpty()){
                // No own thumbnail: show a blurred copy of the page image instead
                Glide.with(context).asBitmap().load(imageUrl).apply(requestOptions).into(new BitmapImageViewTarget(holder.thumbnail) {
                    @Override
                    protected void setResource(@Nullable Bitmap resource) {
                        // Radius 10 is passed to GeneralHelper.blurBitmap; a null resource, as
                        // when Glide clears the target, is handed on as null rather than blurred.
                        Bitmap bitmap = resource != null ? generalHelper.blurBitmap(context,resource, 10) : null;
                        super.setResource(bitmap);
                    }
                });
            }
            else{
                // Reached when no thumb is usable for this page type and imageUrl is null or
                // empty.
                holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.exhibitor_placeholder));
            }

            // The listener reads holder.getAdapterPosition() at click time, not the bound
            // position, so it acts on whatever item the holder shows when tapped.
            holder.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline taps show the internet error snackbar; online taps on items with a
                    // null or empty link do nothing.
                    if(NetworkUtil.isConnected(context)) {
                        if (productVideos.get(holder.getAdapterPosition()).getYoutubeLink() != null && !productVideos.get(holder.getAdapterPosition()).getYoutubeLink().isEmpty()) {
                            String videoId = productVideos.get(holder.getAdapterPosition()).getYoutubeLink();

                            // This local shadows the field and maps it to the log page name:
                            // "exhibitor" gives "EXHIBITOR", "sponsor" gives "SPONSER", and
                            // anything else leaves it empty and skips logging.
                            String pageType = "";
                            if(VideoAdapter.this.pageType.equalsIgnoreCase("exhibitor")) {
                                pageType = "EXHIBITOR";
                            }else if(VideoAdapter.this.pageType.equalsIgnoreCase("sponsor")){
                                pageType = "SPONSER";
                            }
                            if (!pageType.isEmpty()) {
                                // Logging happens before the type is resolved, so the raw link,
                                // not an extracted id, is recorded as the viewed video.
                                logSent = activityLogHelper.logActivity(
                                        pageType,
                                        ""+id,
                                        "PRODUCT_VIDEO_VIEW",
                                        videoId
                                );
                                // When ActivityLogHelper reports false, the same event is sent
                                // again through GeneralHelper.logActivity together with the
                                // activity and context.
                                if (!logSent) {
                                    generalHelper.logActivity(
                                            activity,
                                            context,
                                            pageType,
                                            ""+id,
                                            "PRODUCT_VIDEO_VIEW",
                                            videoId
                                    );
                                }
                            }
                            Intent video;
                            // The stated type, matched without case, picks the player: "VIMEO"
                            // keeps the link as is, while "YOUTUBE" and "YOUKU" replace it with
                            // the id GeneralHelper extracts. Any other non-null type skips the
                            // stream activity.
                            if (productVideos.get(holder.getAdapterPosition()).getType() != null) {
                                if (productVideos.get(holder.getAdapterPosition()).getType().equalsIgnoreCase("VIMEO")) {
                                    video = new Intent(activity, SessionStreamWebActivity.class);
                                    video.putExtra("title", "Streaming now");
                                    video.putExtra("videoType", "vimeo");
                                } else if (productVideos.get(holder.getAdapterPosition()).getType().equalsIgnoreCase("YOUTUBE")) {
                                    videoId = generalHelper.getYoutubeId(videoId);
                                    video = new Intent(activity, SessionStreamWebActivity.class);
                                    video.putExtra("title", "Streaming now");
                                    video.putExtra("videoType", "Youtube");
                                }else if (productVideos.get(holder.getAdapterPosition()).getType().equalsIgnoreCase("YOUKU")) {
                                    videoId = generalHelper.getYoukuId(videoId);
                                    System.out.println("YUKU ID = "+videoId);
                                    video = new Intent(activity, SessionStreamWebActivity.class);
                                    video.putExtra("title", "Streaming now");
                                    video.putExtra("videoType", "Youku");
                                }
                                else {

                                    // Other typed links open raw with ACTION_VIEW through context
                                    // and return, so none of the shared extras below are added.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(videoId));
                                    context.startActivity(intent);
                                    return;
                                }
                            } else {
                                // With no type, the kind is guessed from the link: a non-empty
                                // YouTube id comes first, then any link containing "vimeo", sent
                                // as "Vimeo" rather than the typed branch's "vimeo". Otherwise
                                // link and type both go out as empty strings and the stream
                                // activity still starts.
                                String videoType = "";
                                if (generalHelper.getYoutubeId(videoId) != null && !generalHelper.getYoutubeId(videoId).isEmpty()) {
                                    videoId = generalHelper.getYoutubeId(videoId);
                                    videoType = "Youtube";
                                } else if (videoId.contains("vimeo")) {
                                    videoType = "Vimeo";
                                } else {
                                    videoId = "";
                                }
                                video = new Intent(activity, SessionStreamWebActivity.class);
                                video.putExtra("title", "Streaming now");
                                video.putExtra("videoType", videoType);
                            }

                            // Every path that reaches here adds the same typeOfWebLink value 7 and
                            // the resolved link under "link".
                            video.putExtra("typeOfWebLink", 7);
                            video.putExtra("link", videoId);
                            activity.startActivity(video);
                        }
                    }else{
                        // The snackbar is anchored on the first child of the activity's content
                        // view.
                        ViewGroup viewGroup = (ViewGroup) ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
                        generalHelper.showSnackbar(viewGroup,context.getResources().getString(R.string.internet_err));
                    }
                }
            });

            // Product cards take the margins chosen at the top; the badge is hidden because
            // product items never show it.
            holder.videoLayout.setLayoutParams(layoutParams);
            holder.placeholderBadge.setVisibility(View.GONE);

        }else {
            // Welcome items use their own placeholder, hide the caption and replace the margin
            // params with full-width ones.
            if(welcomeVideos != null && welcomeVideos.get(position) != null) {
                requestOptions = new RequestOptions();
                requestOptions.placeholder(R.drawable.default_bg_feed);
                requestOptions.error(R.drawable.default_bg_feed);
                requestOptions.priority(Priority.HIGH);
                requestOptions.centerCrop();

                // Welcome items fill the width.
                // They have no outer margin: first 0|6, last 6|0, middle 6|6. A lone item keeps
                // 0|0.
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if(getItemCount() != 1) {
                    if (position == 0) {
                        layoutParams.setMargins(0, 0, (int) activity.getResources().getDimension(R.dimen._6dp), 0);
                    } else {
                        int lastPosition = getItemCount() - 1;
                        if (position == lastPosition)
                            layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen._6dp), 0, 0, 0);
                        else
                            layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen._6dp), 0, (int) activity.getResources().getDimension(R.dimen._6dp), 0);
                    }
                }
                holder.description.setVisibility(View.GONE);



                // Example: folder "f1" and thumb "w.png" give BASE_URL +
                // "welcome_video/thumbForVideos/f1/w.png". The badge is hidden here so a recycled
                // card that showed it drops it.
                if(welcomeVideos.get(position).getThumb() != null && !welcomeVideos.get(position).getThumb().isEmpty()) {
                    String imageURL = ApiClient.BASE_URL + "welcome_video/thumbForVideos/" + generalHelper.getPreference(Utility.EXHIBITOR_FOLDER) + "/" + welcomeVideos.get(position).getThumb();
                    Glide.with(context).load(imageURL).apply(requestOptions).into(holder.thumbnail);
                    holder.placeholderBadge.setVisibility(View.GONE);
                }else{
                    holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.default_bg_feed));
                    holder.placeholderBadge.setVisibility(View.VISIBLE);
                }
                // Resolves the link the same way as the product listener, but reads getLink
                // instead of getYoutubeLink and logs nothing.
                holder.playIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(NetworkUtil.isConnected(context)) {
                            if (welcomeVideos.get(holder.getAdapterPosition()).getLink() != null && !welcomeVideos.get(holder.getAdapterPosition()).getLink().isEmpty()) {
                                String videoId = welcomeVideos.get(holder.getAdapterPosition()).getLink();
                                Intent video;
                                if (welcomeVideos.get(holder.getAdapterPosition()).getType() != null) {
                                    if (welcomeVideos.get(holder.getAdapterPosition()).getType().equalsIgnoreCase("VIMEO")) {
                                        video = new Intent(activity, SessionStreamWebActivity.class);
                                        video.putExtra("title", "Streaming now");
                                        video.putExtra("videoType", "vimeo");
                                    } else if (welcomeVideos.get(holder.getAdapterPosition()).getType().equalsIgnoreCase("YOUTUBE")) {
                                        videoId = generalHelper.getYoutubeId(videoId);
                                        video = new Intent(activity, SessionStreamWebActivity.class);
                                        video.putExtra("title", "Streaming now");
                                        video.putExtra("videoType", "Youtube");
                                    }else if (welcomeVideos.get(holder.getAdapterPosition()).getType().equalsIgnoreCase("YOUKU")) {
                                        videoId = generalHelper.getYoukuId(videoId);
                                        System.out.println("YUKU ID = "+videoId);
                                        video = new Intent(activity, SessionStreamWebActivity.class);
                                        video.putExtra("title", "Streaming now");
                                        video.putExtra("videoType", "Youku");
                                    }
                                    else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(videoId));
                                        context.startActivity(intent);
                                        return;
                                    }
                                } else {

                                    String videoType = "";
                                    if (generalHelper.getYoutubeId(videoId) != null && !generalHelper.getYoutubeId(videoId).isEmpty()) {
                                        videoId = generalHelper.getYoutubeId(videoId);
                                        videoType = "Youtube";
                                    } else if (videoId.contains("vimeo")) {
                                        videoType = "Vimeo";
                                    } else {
                                        videoId = "";
                                        videoType = "";
                                    }
                                    video = new Intent(activity, SessionStreamWebActivity.class);
                                    video.putExtra("title", "Streaming now");
                                    video.putExtra("videoType", videoType);
                                }
                                video.putExtra("typeOfWebLink", 7);
                                video.putExtra("link", videoId);
                                activity.startActivity(video);
                            }
                        }else{
                            ViewGroup viewGroup = (ViewGroup) ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
                            generalHelper.showSnackbar(viewGroup,context.getResources().getString(R.string.internet_err));
                        }
                    }
                });


                // Only welcome cards get these full-width, zero-margin params on the card and
                // frame; product binds leave those two views as they are.
                RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cardParams.setMargins(0, 0, 0, 0);
                frameParams.setMargins(0, 0, 0, 0);
                holder.cardVideo.setLayoutParams(cardParams);
                holder.frameVideo.setLayoutParams(frameParams);

            }else {
                // Reached when the welcome list is null or its item at this position is null: the
                // card shows the wide placeholder and an empty caption.
                holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.section_image_placeholde_wide));
                holder.description.setText("");
            }

            // At this point layoutParams is the full-width welcome set, or, in the null-item case,
            // the wrap-content params from the top of the method.
            holder.videoLayout.setLayoutParams(layoutParams);
        }

    }




    /**
     * Type 0 holders find all card views and leave progressBar null; type 1 holders find only
     * progressBar. onBindViewHolder reads the card views, so it expects type 0 holders.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, playIcon;
        TextView description;
        RelativeLayout videoLayout;
        FrameLayout frameVideo;
        CardView cardVideo;
        ImageView placeholderBadge;
        ProgressBar progressBar;

        public VideoViewHolder(View itemView, int viewType) {
            super(itemView);
            if (0 == viewType) {
                thumbnail = itemView.findViewById(R.id.ivImage);
                // The badge is made visible only for welcome items without a thumb; every other
                // bind hides it.
                placeholderBadge = itemView.findViewById(R.id.ivyoukuTumb);
                playIcon = itemView.findViewById(R.id.ivPlay);
                description = itemView.findViewById(R.id.txtVideDesc);
                videoLayout = itemView.findViewById(R.id.relVideoMain);
                frameVideo = itemView.findViewById(R.id.frmVideo);
                cardVideo = itemView.findViewById(R.id.crdVideo);
            }else if(1 == viewType){
                progressBar = itemView.findViewById(R.id.progressBar);
            }
        }
    }
}
