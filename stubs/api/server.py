#!/usr/bin/env python3
# Stand-in for the app's web API, for the tests and the start command: NOT the real service.
# It answers every host name the app uses (all mapped to 127.0.0.1) by path only, checks each
# request's hash like the real API, and does the work from seed.json plus in-memory state
# (users, Facebook links, purchases, coupons, balance movements). Nothing is written to disk.
#
#   python3 stubs/api/server.py --cert CERT.pem --key KEY.pem [--http-port 80] [--https-port 443]
#                               [--bind 127.0.0.1] [--seed stubs/api/seed.json]
# Without --cert only HTTP is served. Python 3 standard library only.

import argparse
import hashlib
import json
import os
import re
import ssl
import struct
import sys
import threading
import zlib
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote_plus, urlparse

SECRET = "HASH_SECRET_PLACEHOLDER"
PAGE = 10          # items a page, for deals and for each group of purchases and coupons
IVA = 12           # percent, included in precioFinal
DATE = "%Y-%m-%d %H:%M:%S"
BARCODE_URL = "http://images.shop.example/barras/%s.png"
BANK = "Banco Stand-in"


class Refused(Exception):
    """A refusal: the answer is a Result holding only this text as "Message"."""


def fmt(moment):
    return moment.strftime(DATE)


def to_int(text, default=0):
    try:
        return int(str(text).strip())
    except ValueError:
        return default


def strings(obj):
    """The app reads every field with getString and parses numbers itself: send text."""
    return {k: v if isinstance(v, (str, list, dict)) else str(v) for k, v in obj.items()}


def split_pipes(text):
    return [part.strip() for part in (text or "").split("|") if part.strip()]


def luhn(number):
    total = 0
    for i, ch in enumerate(reversed(number)):
        d = int(ch)
        if i % 2:
            d = d * 2 - 9 if d > 4 else d * 2
        total += d
    return total % 10 == 0


def digits_of(text, size):
    """A stable number of `size` digits derived from text."""
    return "%0*d" % (size, int(hashlib.md5(text.encode("utf-8")).hexdigest(), 16) % 10 ** size)


class Shop:
    """All the data and every endpoint. Each endpoint takes the form (a dict of text) and returns
    the contents of "Result", or raises Refused."""

    def __init__(self, seed):
        start = datetime.now().replace(microsecond=0)

        def day(offset, clock=None):
            """The seed's day offset as a date; clock replaces the time of day when given."""
            moment = fmt(start + timedelta(days=offset))
            return moment[:11] + clock if clock else moment

        self.companies = {c["id"]: c for c in seed["companies"]}
        raw = {d["id"]: d for d in seed["deals"]}
        self.deals, self.children = {}, {}
        for d in seed["deals"]:
            deal = dict(seed["dealDefaults"], padre=0)
            if d.get("padre"):
                parent = raw[d["padre"]]
                deal.update({k: v for k, v in parent.items() if k not in ("id", "main", "ventas", "regalos")})
                self.children.setdefault(d["padre"], []).append(d["id"])
            deal.update(d)
            deal["inicio"], deal["fin"] = day(deal["inicio"], "00:00:00"), day(deal["fin"], "23:59:59")
            deal["expCupon"] = day(deal["expCupon"], "23:59:59")
            deal["fotos"] = ["deal%d_%d.jpg" % (d["id"], n) for n in range(1, deal["fotos"] + 1)]
            self.deals[d["id"]] = deal

        self.users = {u["id"]: dict(u) for u in seed["users"]}
        self.links = dict(seed["facebook"])
        self.questionnaires = {q["id"]: q for q in seed["questionnaires"]}
        self.registros = {}
        self.movements, self.purchases, self.coupons = [], {}, []
        self.next_coupon = 1

        for m in seed["movements"]:
            self.add_movement(m["usuario"], m["compra"], m["monto"], m["tipo"], m["detalle"], day(m["fecha"]))
        for s in seed["purchases"]:
            user = self.users[s["usuario"]]
            p = self.new_purchase(s["id"], user, self.deals[s["deal"]], s["cantidad"], s["pago"],
                                  day(s["fecha"]), s.get("saldo", 0))
            p["status"] = s["status"]
            if s["pago"] == 1:
                p["card"] = {"number": "4111111111111111", "name": user["nombre"] + " " + user["apellido"],
                             "cedula": "V" + user["cedula"], "exp": "", "cvv": ""}
                p["verdict"] = "Fondos insuficientes" if s["status"] == 4 else None
            elif s["pago"] in (2, 3):
                p["cuenta"], p["ref"] = BANK, digits_of("ref%d" % s["id"], 8)
            if s["status"] == 1:
                p["aprobacion"] = digits_of("ok%d" % s["id"], 6)
                self.make_coupons(p, s.get("usados", 0))

    # ---- helpers -----------------------------------------------------------------------------

    def user(self, uid):
        user = self.users.get(to_int(uid))
        if not user:
            raise Refused("El usuario no existe")
        return user

    def deal(self, did):
        deal = self.deals.get(to_int(did))
        if not deal:
            raise Refused("La oferta no existe")
        return deal

    def price_of(self, deal):
        """The deal that gives the prices: itself, or its cheapest child."""
        kids = [self.deals[k] for k in self.children.get(deal["id"], [])]
        return min(kids, key=lambda k: k["precioFinal"]) if kids else deal

    def balance(self, uid):
        return sum(m["monto"] if m["tipo"] == "+" else -m["monto"] for m in self.movements if m["usuario"] == uid)

    def add_movement(self, uid, purchase_id, amount, sign, detail, when=None):
        self.movements.append({"id": len(self.movements) + 1, "usuario": uid, "compra": purchase_id,
                               "monto": amount, "tipo": sign, "detalle": detail,
                               "fecha": when or fmt(datetime.now())})

    def new_purchase(self, pid, user, deal, qty, pay_type, when, from_balance=0, names=(), mails=()):
        p = {"id": pid, "usuario": user["id"], "deal": deal["id"], "cantidad": qty,
             "total": deal["precioFinal"] * qty, "status": 3, "pago": pay_type, "fecha": when,
             "fechaPago": when, "saldo": from_balance, "nombres": list(names), "correos": list(mails),
             "cuenta": "", "ref": "", "card": None, "verdict": None, "polls": 0, "aprobacion": ""}
        self.purchases[pid] = p
        return p

    def make_coupons(self, p, used=0):
        for n in range(p["cantidad"]):
            cid = self.next_coupon
            self.next_coupon += 1
            code = hashlib.md5(("%d-%d" % (p["id"], cid)).encode()).hexdigest()[:8].upper()
            self.coupons.append({"id": cid, "compra": p["id"], "codigo": code, "serial": "S%07d" % (4300000 + cid),
                                 "usado": n < used, "regalo": p["nombres"][n] if p["nombres"] else ""})

    def take_balance(self, p):
        amount = min(p["saldo"], self.balance(p["usuario"]))
        p["saldo"] = amount
        if amount > 0:
            self.add_movement(p["usuario"], p["id"], amount, "-", "Compra #%d" % p["id"])

    def sold(self, deal):
        """(effective sales, total sales incl. payments in process, gifts) of a deal and its children."""
        ids = [deal["id"]] + self.children.get(deal["id"], [])
        base = sum(self.deals[i]["ventas"] for i in ids)
        gifts = sum(self.deals[i]["regalos"] for i in ids)
        done = pending = 0
        for p in self.purchases.values():
            if p["deal"] in ids and p["status"] == 1:
                done += p["cantidad"]
                gifts += len(p["nombres"])
            elif p["deal"] in ids and p["status"] == 3:
                pending += p["cantidad"]
        return base + done, base + done + pending, gifts

    # ---- JSON shapes -------------------------------------------------------------------------

    def deal_json(self, deal, full=False):
        price = self.price_of(deal)
        real, final = price["precioReal"], price["precioFinal"]
        out = {"id": deal["id"], "tipo": deal["tipo"], "idCiudad": deal["ciudad"], "idEmpresa": deal["empresa"],
               "idPadre": deal["padre"], "idCategoria": deal["categoria"], "titulo": deal["titulo"],
               "tituloMultiple": deal["tituloMultiple"], "tituloExt": deal["tituloExt"], "precioReal": real,
               "descuento": round((real - final) * 100 / real) if real else 0, "precioFinal": final,
               "fechaInicio": deal["inicio"], "fechaFin": deal["fin"], "fechaExpCupon": deal["expCupon"],
               "fotos": deal["fotos"]}
        if full:
            iva = (final * IVA + (100 + IVA) // 2) // (100 + IVA)
            effective, total, gifts = self.sold(deal)
            out.update({"idCategoriaEspeciales": deal["especial"], "cantidadMaxima": deal["maxima"],
                        "cantidadMaximaUser": deal["maxUser"], "cantidadMaximaRegalo": deal["maxRegalo"],
                        "cuponesPorVisita": deal["porVisita"], "ventasEfectivas": effective, "ventasTotales": total,
                        "regalosEfectivos": gifts, "informacionAdicional": deal["informacionAdicional"],
                        "indepabis": deal["indepabis"], "ivaActual": IVA, "precioSinIva": final - iva,
                        "ivaFinal": iva, "uri": deal["uri"], "detalles": "|".join(deal["detalles"]),
                        "condiciones": "|".join(deal["condiciones"])})
        return strings(out)

    def short_deal_json(self, deal):
        return strings({k: deal[v] for k, v in (("id", "id"), ("titulo", "titulo"), ("tituloMultiple", "tituloMultiple"),
                        ("tituloExt", "tituloExt"), ("tipo", "tipo"), ("fechaFin", "fin"), ("fechaExpCupon", "expCupon"))})

    def user_json(self, u):
        return strings({"id": u["id"], "cedula": u["cedula"], "nombre": u["nombre"], "apellido": u["apellido"],
                        "email": u["email"], "sexo": u["sexo"], "fechaNacimiento": u["fechaNacimiento"],
                        "telefono": u["telefono"], "celular": u["celular"], "ciudad": u["ciudad"],
                        "clubMovistar": 0, "numeroClub": "", "balance": self.balance(u["id"]), "newsletterId": 0})

    def purchase_json(self, p):
        return strings({"id": p["id"], "idUsuario": p["usuario"], "idDeal": p["deal"], "cantidad": p["cantidad"],
                        "montoTotal": p["total"], "status": p["status"], "fechaCompra": p["fecha"]})

    def payment_json(self, p):
        user, card, status = self.users[p["usuario"]], p["card"], p["status"]
        holder = card["name"] if card else user["nombre"] + " " + user["apellido"]
        amount = p["total"] if p["pago"] == 4 else p["total"] - p["saldo"]
        voucher, notes = [], {0: "Pago incompleto", 1: "Pago aprobado", 3: "Pago en proceso", 4: "Pago rechazado"}[status]
        if p["pago"] == 1:
            masked = "*" * (len(card["number"]) - 4) + card["number"][-4:]
            if status == 1:
                voucher = [BANK, "Tarjeta: " + masked, "Titular: " + holder, "Monto: Bs.%d" % amount,
                           "Aprobación: " + p["aprobacion"], "Fecha: " + p["fechaPago"]]
            elif status == 4:
                notes += ": " + p["verdict"]
                voucher = [BANK, "Tarjeta: " + masked, "Operación rechazada: " + p["verdict"], "Fecha: " + p["fechaPago"]]
        elif p["pago"] in (2, 3):
            notes = "Esperando la verificación del pago" if status == 3 else notes
            voucher = ["Depósito" if p["pago"] == 2 else "Transferencia", "Cuenta: " + p["cuenta"],
                       "Referencia: " + p["ref"], "Monto: Bs.%d" % amount]
        else:
            voucher = ["Pagado con saldo", "Monto: Bs.%d" % amount]
        if voucher and p["saldo"] and p["pago"] != 4 and status != 4:
            voucher.append("Saldo usado: Bs.%d" % p["saldo"])
        return strings({"id": p["id"], "idCompra": p["id"], "fecha": p["fechaPago"], "status": status,
                        "observaciones": notes, "voucherBanco": "|".join(voucher), "monto": amount,
                        "tarjetaHabiente": holder, "cedula": card["cedula"] if card else user["cedula"]})

    # ---- deals -------------------------------------------------------------------------------

    def list_deals(self, f):
        kind, city = to_int(f.get("type_id"), 1), to_int(f.get("city_id"))
        category, page = f.get("category_id") or "0", max(1, to_int(f.get("page"), 1))
        if kind not in (1, 2, 3):
            raise Refused("Tipo de oferta inválido")
        now = fmt(datetime.now())
        deals = [d for _, d in sorted(self.deals.items()) if d["tipo"] == kind and not d["padre"]
                 and d["inicio"] <= now <= d["fin"] and (kind != 1 or d["ciudad"] == city)]
        main = None
        if kind == 1 and category == "0":
            main = next((d for d in deals if d.get("main")), None)
            deals = [d for d in deals if d is not main]
        if not deals and not main:
            raise Refused("No hay promociones disponibles para esta ciudad")
        if kind == 1 and category != "0":
            deals = [d for d in deals if str(d["categoria"]) == category]
            if not deals:
                raise Refused("No hay promociones disponibles para esta categoría")
        return {"MainDeal": {"Deal": self.deal_json(main)} if main and page == 1 else "",
                "Deals": [{"Deal": self.deal_json(d)} for d in deals[(page - 1) * PAGE:page * PAGE]]}

    def deal_details(self, f):
        deal = self.deal(f.get("deal_id"))
        c = self.companies[deal["empresa"]]
        company = {k: c[k] for k in ("nombre", "direccion", "latitud", "longitud", "rif", "paginaWeb", "telefonos")}
        return {"Deal": {"Deal": self.deal_json(deal, True), "Empresa": strings(company)},
                "Children": [{"Deal": self.deal_json(self.deals[k], True)} for k in self.children.get(deal["id"], [])]}

    # ---- account -----------------------------------------------------------------------------

    def current_balance(self, f):
        return {"User": {"balance": str(self.balance(self.user(f.get("userId"))["id"]))}}

    def balances(self, f):
        uid = self.user(f.get("userId"))["id"]
        mine = sorted((m for m in self.movements if m["usuario"] == uid), key=lambda m: (m["fecha"], m["id"]), reverse=True)
        return {"Balance": [{"Movimientosbalance": strings({"id": m["id"], "idUsuario": uid, "idCompra": m["compra"],
                                                            "monto": m["monto"], "fecha": m["fecha"], "tipo": m["tipo"],
                                                            "detalle": m["detalle"]})} for m in mine]}

    def page_groups(self, groups, f):
        page = max(1, to_int(f.get("page"), 1))
        return {k: v[(page - 1) * PAGE:page * PAGE] for k, v in groups.items()}

    def purchase_list(self, f):
        uid = self.user(f.get("userId"))["id"]
        groups = {"0": [], "1": [], "3": [], "4": []}
        for p in sorted(self.purchases.values(), key=lambda p: (p["fecha"], p["id"]), reverse=True):
            if p["usuario"] == uid and str(p["status"]) in groups:
                compra = {k: v for k, v in self.purchase_json(p).items() if k not in ("idUsuario", "idDeal")}
                groups[str(p["status"])].append({"Compra": compra, "Deal": self.short_deal_json(self.deals[p["deal"]])})
        return {"Purchases": self.page_groups(groups, f)}

    def coupon_list(self, f):
        uid = self.user(f.get("userId"))["id"]
        now = fmt(datetime.now())
        groups = {"0": [], "2": [], "3": []}
        for c in sorted(self.coupons, key=lambda c: (self.purchases[c["compra"]]["fecha"], c["id"]), reverse=True):
            p = self.purchases[c["compra"]]
            if p["usuario"] != uid or p["status"] != 1:
                continue
            deal, company = self.deals[p["deal"]], self.companies[self.deals[p["deal"]]["empresa"]]
            group = "2" if c["usado"] else "3" if deal["expCupon"] < now else "0"
            phones = company["telefonos"] + ["", "", ""]
            deal_json = dict(self.short_deal_json(deal), idCategoria=str(deal["categoria"]),
                             idCategoriaEspeciales=str(deal["especial"]), condiciones="|".join(deal["condiciones"]),
                             detalles="|".join(deal["detalles"]))
            groups[group].append({
                "Cupone": strings({"id": c["id"], "codigo": c["codigo"], "serial": c["serial"], "usado": int(c["usado"]),
                                   "status": group, "barra": BARCODE_URL % c["codigo"]}),
                "Compra": strings({"id": p["id"], "idUsuario": uid}),
                "Deal": deal_json,
                "Empresa": {"nombre": company["nombre"], "direccion": company["direccion"],
                            "telefono1": phones[0], "telefono2": phones[1], "telefono3": phones[2]}})
        return {"Coupons": self.page_groups(groups, f)}

    def update_user(self, f):
        u = self.user(f.get("userId"))
        cedula = f.get("identifier", u["cedula"]).strip()
        if cedula and any(o is not u and o["cedula"] == cedula for o in self.users.values()):
            raise Refused("La cédula ya está registrada por otro usuario")
        birth = f.get("birthdate", u["fechaNacimiento"]).strip()
        if birth == "0-0-0":  # the app sends this when the user has no date and picked none
            birth = u["fechaNacimiento"]
        if birth:
            try:
                birth = datetime.strptime(birth, "%Y-%m-%d").strftime("%Y-%m-%d")
            except ValueError:
                raise Refused("La fecha de nacimiento no es válida")
        u["cedula"], u["fechaNacimiento"] = cedula, birth
        u["ciudad"] = to_int(f.get("city"), u["ciudad"]) or u["ciudad"]
        u["sexo"] = f["gender"] if f.get("gender") in ("M", "F") else u["sexo"]
        u["telefono"] = f.get("phone", u["telefono"]).strip()
        u["celular"] = f.get("cellphone", u["celular"]).strip()
        return {"User": self.user_json(u), "Message": "Tus datos han sido actualizados"}

    def register(self, f):
        fields = [f.get(k, "").strip() for k in ("name", "last", "email", "password", "city", "gender")]
        if not all(fields):
            raise Refused("Faltan datos para el registro")
        name, last, email, password, city, gender = fields
        email = email.lower()
        if any(u["email"] == email for u in self.users.values()):
            raise Refused("El correo ya está registrado")
        uid = max(self.users) + 1
        self.users[uid] = {"id": uid, "email": email, "password": password, "cedula": "", "nombre": name,
                           "apellido": last, "sexo": "F" if gender.upper().startswith("F") else "M",
                           "fechaNacimiento": "", "telefono": "", "celular": "", "ciudad": to_int(city, 1) or 1}
        return {"User": self.user_json(self.users[uid])}

    def login(self, f):
        email, password = f.get("email", "").strip().lower(), f.get("password", "")
        for u in self.users.values():
            if u["email"] == email and u["password"] == password:
                return {"User": self.user_json(u)}
        raise Refused("Correo o contraseña incorrectos")

    def reset_password(self, f):
        email = f.get("email", "").strip().lower()
        if not any(u["email"] == email for u in self.users.values()):
            raise Refused("El correo no está registrado")
        return {"Message": "Te hemos enviado un correo para reiniciar tu contraseña", "Sent": "1"}

    def login_facebook(self, f):
        fb = f.get("facebook_id", "").strip()
        if not fb:
            return {"Result": "0", "Message": "No se pudo iniciar sesión con Facebook"}
        if fb in self.links:
            return {"Result": "1", "User": self.user_json(self.users[self.links[fb]])}
        return {"Result": "-101"}

    def link_facebook(self, f):
        u, fb = self.user(f.get("user_id")), f.get("facebook_id", "").strip()
        if not fb:
            raise Refused("Falta la cuenta de Facebook")
        if self.links.get(fb, u["id"]) != u["id"]:
            raise Refused("Esta cuenta de Facebook ya está vinculada a otro usuario")
        self.links[fb] = u["id"]
        return {"User": self.user_json(u)}

    # ---- purchases ---------------------------------------------------------------------------

    def card_verdict(self, card):
        """None when the card is accepted, else the reason it is refused."""
        now = datetime.now()
        if not re.fullmatch(r"\d{12,19}", card["number"]) or not luhn(card["number"]):
            return "Número de tarjeta inválido"
        exp = re.fullmatch(r"(\d\d)(\d\d)", card["exp"])
        if not exp or not 1 <= int(exp[1]) <= 12:
            return "Fecha de vencimiento inválida"
        if (2000 + int(exp[2]), int(exp[1])) < (now.year, now.month):
            return "Tarjeta vencida"
        if not re.fullmatch(r"\d{4}" if len(card["number"]) == 15 else r"\d{3}", card["cvv"]):
            return "Código de seguridad inválido"
        return None

    def set_purchase(self, f):
        user, deal = self.user(f.get("user_id")), self.deal(f.get("deal_id"))
        pay_type, qty, gift = to_int(f.get("payment_type_id")), to_int(f.get("amount")), f.get("is_gift") == "1"
        if pay_type not in (1, 2, 3, 4):
            raise Refused("Forma de pago inválida")
        if self.children.get(deal["id"]):
            raise Refused("Elige una de las opciones de esta oferta")
        if qty < 1:
            raise Refused("La cantidad debe ser al menos 1")
        limit = deal["maxRegalo"] if gift else deal["maxUser"]
        if (gift or limit) and qty > limit:
            raise Refused("Puedes %s hasta %d cupones de esta oferta" % ("regalar" if gift else "comprar", limit))
        names, mails = (split_pipes(f.get("gift_names")), split_pipes(f.get("gift_mails"))) if gift else ([], [])
        if gift and (len(names) != qty or len(mails) != qty):
            raise Refused("Indica un nombre y un correo por cada cupón de regalo")
        if pay_type in (2, 3) and not f.get("account_reference", "").strip():
            raise Refused("Indica el número de referencia del pago")
        total, balance = deal["precioFinal"] * qty, self.balance(user["id"])
        with_balance = pay_type == 4 or f.get("pay_with_balance") == "1"
        if with_balance and balance <= 0:
            raise Refused("No tienes saldo disponible")
        if pay_type == 4 and balance < total:
            raise Refused("Tu saldo no alcanza para esta compra")

        pid = max(self.purchases, default=1000) + 1
        p = self.new_purchase(pid, user, deal, qty, pay_type, fmt(datetime.now()),
                              min(balance, total) if with_balance else 0, names, mails)
        if pay_type == 4:
            p["status"] = 1
            self.take_balance(p)
            self.make_coupons(p)
        elif pay_type in (2, 3):
            p["cuenta"], p["ref"] = f.get("account_id", ""), f["account_reference"].strip()
            self.take_balance(p)
        else:
            p["card"] = {"number": f.get("tdc_number", "").strip(), "cvv": f.get("tdc_cvv", "").strip(),
                         "exp": f.get("tdc_exp_date", "").strip(), "name": f.get("tdc_user_name", "").strip(),
                         "cedula": f.get("tdc_user_id", "").strip()}
            p["verdict"] = self.card_verdict(p["card"])
        return {"Purchase": self.purchase_json(p)}

    def settle_card(self, p):
        """Applies the card's verdict: approved -> completa with coupons, refused -> rechazada."""
        p["fechaPago"] = fmt(datetime.now())
        if p["verdict"]:
            p["status"] = 4
            return
        p["status"], p["aprobacion"] = 1, digits_of("ok%d" % p["id"], 6)
        self.take_balance(p)
        self.make_coupons(p)

    def get_purchase(self, f):
        p = self.purchases.get(to_int(f.get("purchase_id")))
        if not p:
            raise Refused("La compra no existe")
        if p["pago"] == 1 and p["status"] == 3:
            p["polls"] += 1
            if p["polls"] >= 2:
                self.settle_card(p)
        return {"Purchase": self.purchase_json(p), "Payment": self.payment_json(p)}

    # ---- identity check ----------------------------------------------------------------------

    def secure_identity(self, f):
        self.user(f.get("user_id"))
        return {"Datacredito": "true" if to_int(f.get("amount")) > 1000 else "false"}

    def question_list(self, f):
        identifier = f.get("identifier", "").strip()
        if not identifier:
            raise Refused("Indica tu número de cédula")
        ids = sorted(self.questionnaires)
        q = self.questionnaires[ids[sum(map(ord, identifier)) % len(ids)]]
        registro = "R%d%s" % (len(self.registros) + 1, digits_of(identifier + str(len(self.registros)), 6))
        self.registros[registro] = q["id"]
        questions = [strings({"id": x["id"], "texto": x["texto"], "orden": x["orden"], "idRespuestaCorrecta": x["correcta"],
                              "respuestas": [strings(r) for r in x["respuestas"]]}) for x in q["preguntas"]]
        return {"Questionary": {"id": q["id"], "registro": registro, "preguntas": questions}}

    def question_result(self, f):
        qid = self.registros.get(f.get("questionary_register", ""))
        if not qid or qid != f.get("questionary_id"):
            raise Refused("El cuestionario no es válido, solicita uno nuevo")
        answers = dict(a.split(":", 1) for a in split_pipes(f.get("answers")) if ":" in a)
        if all(answers.get(str(x["orden"])) == x["correcta"] for x in self.questionnaires[qid]["preguntas"]):
            return {"Valid": "1", "Message": "Identidad verificada"}
        raise Refused("Las respuestas no coinciden con nuestros registros")


ROUTES = {
    "/deals/listOfDeals.json": Shop.list_deals,
    "/deals/detailsOfDeal.json": Shop.deal_details,
    "/usuarioswebs/getCurrentBalance.json": Shop.current_balance,
    "/usuarioswebs/getBalance.json": Shop.balances,
    "/usuarioswebs/getPurchases.json": Shop.purchase_list,
    "/usuarioswebs/getCoupons.json": Shop.coupon_list,
    "/usuarioswebs/updateUser.json": Shop.update_user,
    "/usuarioswebs/registerUser.json": Shop.register,
    "/usuarioswebs/login.json": Shop.login,
    "/usuarioswebs/resetPassword.json": Shop.reset_password,
    "/usuarioswebs/loginFacebook.json": Shop.login_facebook,
    "/usuarioswebs/linkFacebook.json": Shop.link_facebook,
    "/compras/setPurchase.json": Shop.set_purchase,
    "/compras/getPurchase.json": Shop.get_purchase,
    "/compras/getSecureIdentityOfUser.json": Shop.secure_identity,
    "/compras/getDatacreditQuestionList.json": Shop.question_list,
    "/compras/getDatacreditQuestionResult.json": Shop.question_result,
}


def parse_form(body):
    """Form pairs in order; a pair sent without "=" (a Java null value) gets None."""
    pairs = []
    for part in body.split("&"):
        if part:
            name, eq, value = part.partition("=")
            pairs.append((unquote_plus(name), unquote_plus(value) if eq else None))
    return pairs


def request_hash(pairs):
    """md5 of the pairs but kind and hash, sorted by name, "name=value" joined by "&", plus the secret."""
    signed = sorted((p for p in pairs if p[0] not in ("kind", "hash")), key=lambda p: p[0])
    text = "&".join("%s=%s" % (n, "null" if v is None else v) for n, v in signed) + SECRET
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def png(width, height, colour, block=None):
    """A plain RGB PNG of one colour, with an optional rectangle (x0, y0, x1, y1, colour) on it."""
    rows = []
    for y in range(height):
        row = bytearray(bytes(colour) * width)
        if block and block[1] <= y < block[3]:
            row[block[0] * 3:block[2] * 3] = bytes(block[4]) * (block[2] - block[0])
        rows.append(b"\0" + bytes(row))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"".join(rows))) + chunk(b"IEND", b""))


PHOTO = png(320, 227, (52, 112, 184))
BARCODE = png(400, 120, (255, 255, 255), (20, 12, 380, 108, (24, 24, 24)))


class Handler(BaseHTTPRequestHandler):
    # HTTP/1.1 so that "Expect: 100-continue" is answered at once: the app's HttpClient sends it
    # with every POST and otherwise waits 2 s for it. One request a connection.
    protocol_version = "HTTP/1.1"
    shop = None
    lock = threading.Lock()

    def setup(self):
        super().setup()
        if isinstance(self.connection, ssl.SSLSocket):
            self.connection.do_handshake()   # here, in the request's thread, not in accept()

    def send(self, code, data, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.send_header("Connection", "close")
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        path = urlparse(self.path).path
        if "/fotosDeal/" in path:
            self.send(200, PHOTO, "image/png")
        elif "/barras/" in path:
            self.send(200, BARCODE, "image/png")
        else:
            self.send(404, b"Not found\n", "text/plain")

    def do_POST(self):
        path = urlparse(self.path).path
        endpoint = next((fn for suffix, fn in ROUTES.items() if path.endswith(suffix)), None)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        if not endpoint:
            return self.send(404, b"Not found\n", "text/plain")
        pairs = parse_form(body)
        form = {name: value or "" for name, value in pairs}
        if form.get("kind") != "2" or form.get("hash") != request_hash(pairs):
            result = {"Message": "Petición inválida"}
        else:
            with self.lock:
                try:
                    result = endpoint(self.shop, form)
                except Refused as refusal:
                    result = {"Message": str(refusal)}
        self.outcome = "refused: " + result["Message"] if list(result) == ["Message"] else "ok"
        self.send(200, json.dumps({"Result": result}, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def log_request(self, code="-", size="-"):
        headers = getattr(self, "headers", None)
        sys.stderr.write("%s %s%s %s %s\n" % (self.command, headers.get("Host", "-") if headers else "-",
                                              urlparse(self.path).path, code, getattr(self, "outcome", "")))


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="Stand-in for the app's web API (tests and local runs only).")
    ap.add_argument("--cert", help="PEM certificate for HTTPS; without it only HTTP is served")
    ap.add_argument("--key", help="PEM private key of --cert")
    ap.add_argument("--http-port", type=int, default=80)
    ap.add_argument("--https-port", type=int, default=443)
    ap.add_argument("--bind", default="127.0.0.1")
    ap.add_argument("--seed", default=os.path.join(here, "seed.json"))
    args = ap.parse_args()

    with open(args.seed, encoding="utf-8") as seed:
        Handler.shop = Shop(json.load(seed))
    servers = [("http", ThreadingHTTPServer((args.bind, args.http_port), Handler))]
    if args.cert:
        https = ThreadingHTTPServer((args.bind, args.https_port), Handler)
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(args.cert, args.key)
        https.socket = context.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
        servers.append(("https", https))
    for scheme, server in servers:
        threading.Thread(target=server.serve_forever, daemon=True).start()
        sys.stderr.write("API stand-in: %s on %s:%d\n" % (scheme, args.bind, server.server_address[1]))
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
