/*
 * Represents one agenda session that is stored in Realm and passed between Android components as a
 * Parcelable. The protected Parcel constructor and writeToParcel form a pair: writeToParcel emits
 * every field in a fixed order and the constructor reads them back in exactly that order. Most
 * fields are strings, the rating is a boxed Float carried in its own slot among them, and the
 * speaker, sponsor and exhibitor lists go last as serialized objects. Setters exist only for
 * favourite, reminder, duration, like and registration values; every other field is read through
 * getters or not exposed at all.
 */
package com.torritra.models.statecall.offline;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Agenda extends RealmObject implements Parcelable, Serializable {

    /**
     * Primary key of the Realm table; _id below is a separate field and plays no part in the key.
     */
    @PrimaryKey
    private String id;
    private String _id;
    private String eventId;
    private String organiserId;
    private String name;
    private String description;
    private String trackName;
    private String location;
    private String tags;
    private String startTimeMilli;
    private String endTimeMilli;
    private String fileName;
    private String realFileName;
    private String isFav;
    private String reminder;
    private String duration;
    private String isLiked;
    private String likeCount;
    /**
     * The only non-String scalar: a boxed Float that may be null, which is why it is parcelled
     * with writeValue and readValue rather than a primitive float call.
     */
    private Float rating;
    private String isShowQuestion;
    private String sessionPollCount;
    private String is_attendee_registration;
    private String is_registered;
    private String registration_status;
    private String registration_limit;
    private String registration_start_time_milli;
    private String registration_end_time_milli;
    private String is_waitlist_registration;
    private String is_waitlist_after_limit;
    private String is_let_unregister;
    private String is_rating;
    private String is_self_hosted;
    private String is_stream;
    private String stream_link;
    private String stream_recording_link;
    private String player_type_id;
    private String webinar_id;
    private String interactive_map_location_id;
    /**
     * Realm lists of linked objects; when parcelled they are written with writeSerializable, so
     * their element types must also be Serializable, which Speaker, Sponsor and Exhibitor are.
     */
    private RealmList<Speaker> speakers;
    private RealmList<Sponsor> sponsors;
    private RealmList<Exhibitor> exhibitors;

    /**
     * Required by the Parcelable contract: Android calls createFromParcel to rebuild an Agenda
     * from the bytes that writeToParcel produced, and newArray to allocate a typed array of the
     * given size whose slots start as null.
     */
    public static final Creator<Agenda> CREATOR = new Creator<Agenda>() {
        @Override
        public Agenda createFromParcel(Parcel in) {
            return new Agenda(in);
        }

        @Override
        public Agenda[] newArray(int size) {
            return new Agenda[size];
        }
    };

    /**
     * No-argument constructor that Realm needs to create and proxy instances; it leaves every
     * field null.
     */
    public Agenda() {
    }

    /**
     * Unchecked warnings are suppressed because readSerializable returns a plain Serializable that
     * is cast to generic RealmList types the runtime cannot verify.
     */
    @SuppressWarnings("unchecked")
    protected Agenda(Parcel in) {
        // Reads must mirror writeToParcel exactly: 18 strings, the rating value, 19 more strings,
        // then the three serialized lists. Adding, removing or moving a field on only one side
        // shifts every later read onto the wrong field.
        id = in.readString();
        _id = in.readString();
        eventId = in.readString();
        organiserId = in.readString();
        name = in.readString();
        description = in.readString();
        trackName = in.readString();
        location = in.readString();
        tags = in.readString();
        startTimeMilli = in.readString();
        endTimeMilli = in.readString();
        fileName = in.readString();
        realFileName = in.readString();
        isFav = in.readString();
        reminder = in.readString();
        duration = in.readString();
        isLiked = in.readString();
        likeCount = in.readString();
        // readValue returns the Float that writeValue stored, or null if rating was null; the
        // class loader of Agenda is passed so the stored type can be resolved.
        rating = (Float) in.readValue(getClass().getClassLoader());
        isShowQuestion = in.readString();
        sessionPollCount = in.readString();
        is_attendee_registration = in.readString();
        is_registered = in.readString();
        registration_status = in.readString();
        registration_limit = in.readString();
        registration_start_time_milli = in.readString();
        registration_end_time_milli = in.readString();
        is_waitlist_registration = in.readString();
        is_waitlist_after_limit = in.readString();
        is_let_unregister = in.readString();
        is_rating = in.readString();
        is_self_hosted = in.readString();
        is_stream = in.readString();
        stream_link = in.readString();
        stream_recording_link = in.readString();
        player_type_id = in.readString();
        webinar_id = in.readString();
        interactive_map_location_id = in.readString();
        // The lists are read last, in the order speakers, sponsors, exhibitors, matching the final
        // three writeSerializable calls.
        speakers = (RealmList<Speaker>) in.readSerializable();
        sponsors = (RealmList<Sponsor>) in.readSerializable();
        exhibitors = (RealmList<Exhibitor>) in.readSerializable();
    }

    /**
     * Flattens the session into the parcel in the order the Parcel constructor expects; the flags
     * argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(_id);
        dest.writeString(eventId);
        dest.writeString(organiserId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(trackName);
        dest.writeString(location);
        dest.writeString(tags);
        dest.writeString(startTimeMilli);
        dest.writeString(endTimeMilli);
        dest.writeString(fileName);
        dest.writeString(realFileName);
        dest.writeString(isFav);
        dest.writeString(reminder);
        dest.writeString(duration);
        dest.writeString(isLiked);
        dest.writeString(likeCount);
        // writeValue records a type tag alongside the value so a null rating survives the trip,
        // which a primitive writeFloat could not express.
        dest.writeValue(rating);
        dest.writeString(isShowQuestion);
        dest.writeString(sessionPollCount);
        dest.writeString(is_attendee_registration);
        dest.writeString(is_registered);
        dest.writeString(registration_status);
        dest.writeString(registration_limit);
        dest.writeString(registration_start_time_milli);
        dest.writeString(registration_end_time_milli);
        dest.writeString(is_waitlist_registration);
        dest.writeString(is_waitlist_after_limit);
        dest.writeString(is_let_unregister);
        dest.writeString(is_rating);
        dest.writeString(is_self_hosted);
        dest.writeString(is_stream);
        dest.writeString(stream_link);
        dest.writeString(stream_recording_link);
        dest.writeString(player_type_id);
        dest.writeString(webinar_id);
        dest.writeString(interactive_map_location_id);
        dest.writeSerializable(speakers);
        dest.writeSerializable(sponsors);
        dest.writeSerializable(exhibitors);
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getLocation() {
        return location;
    }

    public String getTags() {
        return tags;
    }

    public String getStartTimeMilli() {
        return startTimeMilli;
    }

    public String getEndTimeMilli() {
        return endTimeMilli;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRealFileName() {
        return realFileName;
    }

    public String getIsFav() {
        return isFav;
    }

    /**
     * Setters such as this one change a managed object only inside a Realm write transaction; on
     * an unmanaged copy they simply change the field.
     */
    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }

    public String getReminder() {
        return reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(String isLiked) {
        this.isLiked = isLiked;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public Float getRating() {
        return rating;
    }

    public String getIsShowQuestion() {
        return isShowQuestion;
    }

    public String getSessionPollCount() {
        return sessionPollCount;
    }

    /**
     * Registration flags and status are strings like the other is_ fields, so callers compare
     * their text rather than booleans.
     */
    public String getIs_attendee_registration() {
        return is_attendee_registration;
    }

    public void setIs_attendee_registration(String is_attendee_registration) {
        this.is_attendee_registration = is_attendee_registration;
    }

    public String getIs_registered() {
        return is_registered;
    }

    public void setIs_registered(String is_registered) {
        this.is_registered = is_registered;
    }

    public String getRegistration_status() {
        return registration_status;
    }

    public void setRegistration_status(String registration_status) {
        this.registration_status = registration_status;
    }

    public String getRegistration_limit() {
        return registration_limit;
    }

    public void setRegistration_limit(String registration_limit) {
        this.registration_limit = registration_limit;
    }

    /**
     * Registration window bounds are strings; parse them before comparing them with each other or
     * with the clock.
     */
    public String getRegistration_start_time_milli() {
        return registration_start_time_milli;
    }

    public String getRegistration_end_time_milli() {
        return registration_end_time_milli;
    }

    public String getIs_waitlist_registration() {
        return is_waitlist_registration;
    }

    public String getIs_waitlist_after_limit() {
        return is_waitlist_after_limit;
    }

    public String getIs_let_unregister() {
        return is_let_unregister;
    }

    public String getIs_rating() {
        return is_rating;
    }

    public String getIs_self_hosted() {
        return is_self_hosted;
    }

    public String getIs_stream() {
        return is_stream;
    }

    public String getStream_link() {
        return stream_link;
    }

    public String getStream_recording_link() {
        return stream_recording_link;
    }

    public String getPlayer_type_id() {
        return player_type_id;
    }

    public String getWebinar_id() {
        return webinar_id;
    }

    public String getInteractive_map_location_id() {
        return interactive_map_location_id;
    }

    /**
     * Each list getter returns the stored list itself, not a copy, so changes made through it
     * affect this Agenda and, on a managed object, need a write transaction.
     */
    public RealmList<Speaker> getSpeakers() {
        return speakers;
    }

    public RealmList<Sponsor> getSponsors() {
        return sponsors;
    }

    public RealmList<Exhibitor> getExhibitors() {
        return exhibitors;
    }
}
