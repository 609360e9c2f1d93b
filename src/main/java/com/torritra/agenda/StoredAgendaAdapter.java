package com.torritra.agenda;

import androidx.recyclerview.widget.RecyclerView;

import com.torritra.models.statecall.offline.Agenda;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * A list of stored sessions, one row each. agendaList holds detached copies of storedAgenda, whose
 * Realm records the row listeners get.
 */
public abstract class StoredAgendaAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    Realm realm = Realm.getDefaultInstance();
    List<Agenda> agendaList = new ArrayList<>();
    List<Agenda> storedAgenda = new ArrayList<>();

    /**
     * Shows the stored sessions again, as detached copies.
     */
    public void setAgenda(List<Agenda> storedAgenda) {
        this.storedAgenda = new ArrayList<>(storedAgenda);
        agendaList = new ArrayList<>();
        for (Agenda agenda : this.storedAgenda) {
            agendaList.add(realm.copyFromRealm(agenda));
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws the row of sessionId from its stored agenda.
     */
    public void refreshAgenda(String sessionId) {
        for (int i = 0; i < storedAgenda.size(); i++) {
            if (storedAgenda.get(i).isValid() && storedAgenda.get(i).getId().equals(sessionId)) {
                agendaList.set(i, realm.copyFromRealm(storedAgenda.get(i)));
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return agendaList.size();
    }
}
